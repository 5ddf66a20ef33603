/*
 * Mutable start and end offsets with plain accessors; both begin at 0, and the setters do no range
 * checks.
 */
package com.dorverix.ui;

class SpanRange{
    private int end;
    private int start;

    private SpanRange(){
	}

    SpanRange(byte b){
        this();
    }

	public final int getStart(){
        return start;
    }

    public final void setStart(int s){
        start = s;
    }

    public final int getEnd(){
        return end;
    }

    public final void setEnd(int e){
        end = e;
    }
}
