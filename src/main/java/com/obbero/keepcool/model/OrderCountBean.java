/*
 * Read-only holder of a state code plus preorder, workingorder and alreadyorder counts; nothing in
 * the class sets its private fields.
 */
package com.obbero.keepcool.model;

public class OrderCountBean {

    private int state;
    private int preorder;
    private int workingorder;
    private int alreadyorder;

    public int getState() {
        return state;
    }

    public int getPreorder() {
        return preorder;
    }

    public int getWorkingorder() {
        return workingorder;
    }

    public int getAlreadyorder() {
        return alreadyorder;
    }
}
