package com.dorverix.security;

/**
 * One dot of the 3x3 pattern grid. There is one instance per dot, so cells and lists of them
 * compare with equals.
 */
public final class PatternCell {
    private static final PatternCell[][] cells = new PatternCell[3][3];

    static {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                cells[row][col] = new PatternCell(row, col);
            }
        }
    }

    public final int row;
    public final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static PatternCell of(int row, int col) {
        return cells[row][col];
    }
}
