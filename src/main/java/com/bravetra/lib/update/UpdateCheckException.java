/*
 * Checked exception carrying an int code, which UpdateChecker sets to -1 when a response's section
 * names and bodies disagree.
 */
package com.bravetra.lib.update;

public class UpdateCheckException extends Exception {
    private static final long serialVersionUID = 1285213652422677951L;
    private int code = 0;

    public UpdateCheckException(int code) {
        super();
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
