/*
 * Holds thirteen independent boolean flags, each with its own getter and setter. An instance
 * starts with every flag false unless the admin constructor sets all thirteen true, and after that
 * any flag can be changed on its own.
 */
package com.ixmemex.evlador.sharkscope;

public class AccessFlags {
    /**
     * Each flag is a primitive boolean, so a flag that no constructor or setter has assigned reads
     * as false.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;
    private boolean flag5;
    private boolean flag6;
    private boolean flag7;
    private boolean flag8;
    private boolean flag9;
    private boolean flag10;
    private boolean flag11;
    private boolean flag12;
    private boolean flag13;

    /**
     * With isAdmin true every flag is set. With false nothing is assigned, so the result is the
     * same as from the no-argument constructor: all flags false.
     */
    public AccessFlags(boolean isAdmin) {
        if (isAdmin) {
            this.flag1 = true;
            this.flag2 = true;
            this.flag3 = true;
            this.flag4 = true;
            this.flag5 = true;
            this.flag6 = true;
            this.flag7 = true;
            this.flag8 = true;
            this.flag9 = true;
            this.flag10 = true;
            this.flag11 = true;
            this.flag12 = true;
            this.flag13 = true;
        }
    }

    /**
     * Leaves all thirteen flags at false; callers turn on single flags with the setters.
     */
    public AccessFlags() {
    }

    /**
     * Reads the field directly. No flag depends on another, so a setter changes only its own flag
     * and leaves the other twelve as they were.
     */
    public boolean isFlag1() {
        return this.flag1;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    public boolean isFlag2() {
        return this.flag2;
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    public boolean isFlag3() {
        return this.flag3;
    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
    }

    public boolean isFlag4() {
        return this.flag4;
    }

    public void setFlag4(boolean flag4) {
        this.flag4 = flag4;
    }

    public boolean isFlag5() {
        return this.flag5;
    }

    public void setFlag5(boolean flag5) {
        this.flag5 = flag5;
    }

    public boolean isFlag6() {
        return this.flag6;
    }

    public void setFlag6(boolean flag6) {
        this.flag6 = flag6;
    }

    public boolean isFlag7() {
        return this.flag7;
    }

    public void setFlag7(boolean flag7) {
        this.flag7 = flag7;
    }

    public boolean isFlag8() {
        return this.flag8;
    }

    public void setFlag8(boolean flag8) {
        this.flag8 = flag8;
    }

    public boolean isFlag9() {
        return this.flag9;
    }

    public void setFlag9(boolean flag9) {
        this.flag9 = flag9;
    }

    public boolean isFlag10() {
        return this.flag10;
    }

    public void setFlag10(boolean flag10) {
        this.flag10 = flag10;
    }

    public boolean isFlag11() {
        return this.flag11;
    }

    public void setFlag11(boolean flag11) {
        this.flag11 = flag11;
    }

    public boolean isFlag12() {
        return this.flag12;
    }

    public void setFlag12(boolean flag12) {
        this.flag12 = flag12;
    }

    public boolean isFlag13() {
        return this.flag13;
    }

    public void setFlag13(boolean flag13) {
        this.flag13 = flag13;
    }
}
