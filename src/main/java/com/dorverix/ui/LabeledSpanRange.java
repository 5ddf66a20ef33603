/*
 * A SpanRange that also carries a text label, set and read through plain accessors; the label
 * starts null.
 */
package com.dorverix.ui;

final class LabeledSpanRange extends SpanRange{
    private String label;

    private LabeledSpanRange(){
    	super((byte) 0);
    }

    LabeledSpanRange(byte b){
        this();
    }

    public final String getLabel(){
        return label;
    }

    public final void setLabel(String s){
        label = s;
    }
}
