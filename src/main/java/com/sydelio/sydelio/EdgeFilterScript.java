/*
 * Wraps a RenderScript compute script loaded from a raw resource, and gives Java setters for its
 * numbered globals, one invokable and two kernel launches over 32-bit integer allocations. Each
 * synchronized setter writes its value into the script and keeps a Java copy, while
 * setBindingAllocation attaches an allocation to a pointer slot instead. Globals and bindings
 * should be set before a launch that reads them, because a kernel runs with whatever values the
 * script holds at dispatch time. The launch methods check element types, and for the
 * two-allocation kernel matching shapes, before anything is dispatched.
 */
package com.sydelio.sydelio;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * The fields below mirror what was last sent through each setter. Nothing in this class reads
 * values back from the script, so these fields show only what this object wrote.
 */
public class EdgeFilterScript extends ScriptC {
    private int secondaryColor;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private int contrast;
    private Script scriptRef;
    private Allocation resultAllocation;
    private Allocation bindingAllocation;
    private int frameWidth;
    private int gamma;
    private int frameHeight;
    private int scale;
    private int primaryColor;
    private int gridSize;
    private int gridHeight;
    private int gridWidth;
    private int saturation;
    private int[] horizontalKernel;
    private int[] verticalKernel;
    private Element int32Element;
    private Element allocationElement;
    private Element scriptElement;
    private int mode;

    /**
     * Finds the compiled script by looking up a raw resource named edgefilter in the application's
     * package. getIdentifier returns 0 when no such resource exists, and that id is passed on
     * unchanged.
     */
    public EdgeFilterScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(),
                renderScript.getApplicationContext().getResources().getIdentifier(
                        "edgefilter", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    public EdgeFilterScript(RenderScript renderScript, Resources resources, int i) {
        super(renderScript, resources, i);

        // The elements are created once per RenderScript context. int32Element is the type the
        // launch methods compare allocation elements against.
        int32Element = Element.I32(renderScript);
        allocationElement = Element.ALLOCATION(renderScript);
        scriptElement = Element.SCRIPT(renderScript);
        mode = 0;
        // 3x3 horizontal and vertical gradient kernels
        horizontalKernel = new int[9];
        // Both kernels are stored row-major, three weights per row, and each sums to zero. A flat
        // patch of value v therefore gives v*(-1+0+1-2+0+2-1+0+1) = 0. The horizontal kernel
        // weights change along x, and the vertical kernel, its transpose, weights change along y.
        horizontalKernel[0] = -1;
        horizontalKernel[1] = 0;
        horizontalKernel[2] = 1;
        horizontalKernel[3] = -2;
        horizontalKernel[4] = 0;
        horizontalKernel[5] = 2;
        horizontalKernel[6] = -1;
        horizontalKernel[7] = 0;
        horizontalKernel[8] = 1;
        verticalKernel = new int[9];
        verticalKernel[0] = -1;
        verticalKernel[1] = -2;
        verticalKernel[2] = -1;
        verticalKernel[3] = 0;
        verticalKernel[4] = 0;
        verticalKernel[5] = 0;
        verticalKernel[6] = 1;
        verticalKernel[7] = 2;
        verticalKernel[8] = 1;
    }

    /**
     * Every synchronized setter follows the same pattern: write the script global at its fixed
     * slot index, then update the Java copy. Because setVar runs first, a call that throws leaves
     * the cached field at its old value. The lock keeps each write pair from interleaving with
     * other setters on this object.
     */
    public synchronized void setSecondaryColor(int secondaryColor) {
        setVar(12, secondaryColor);
        this.secondaryColor = secondaryColor;
    }

    /**
     * Slots 0 through 3 hold object globals: three allocations and a script reference. Every slot
     * index must match the script's exported variable index, or the value lands in the wrong
     * variable.
     */
    public synchronized void setInputAllocation(Allocation allocation) {
        setVar(0, allocation);
        this.inputAllocation = allocation;
    }

    public synchronized void setContrast(int contrast) {
        setVar(10, contrast);
        this.contrast = contrast;
    }

    public synchronized void setScriptRef(Script scriptRef) {
        setVar(2, scriptRef);
        this.scriptRef = scriptRef;
    }

    public synchronized void setOutputAllocation(Allocation allocation) {
        setVar(1, allocation);
        this.outputAllocation = allocation;
    }

    public synchronized void setResultAllocation(Allocation allocation) {
        setVar(3, allocation);
        this.resultAllocation = allocation;
    }

    public synchronized void setGamma(int gamma) {
        setVar(15, gamma);
        this.gamma = gamma;
    }

    public synchronized void setFrameWidth(int frameWidth) {
        setVar(4, frameWidth);
        this.frameWidth = frameWidth;
    }

    public synchronized void setSaturation(int saturation) {
        setVar(14, saturation);
        this.saturation = saturation;
    }

    public synchronized void setFrameHeight(int frameHeight) {
        setVar(5, frameHeight);
        this.frameHeight = frameHeight;
    }

    public synchronized void setScale(int scale) {
        setVar(6, scale);
        this.scale = scale;
    }

    public synchronized void setPrimaryColor(int primaryColor) {
        setVar(13, primaryColor);
        this.primaryColor = primaryColor;
    }

    public synchronized void setGridWidth(int gridWidth) {
        setVar(7, gridWidth);
        this.gridWidth = gridWidth;
    }

    public synchronized void setGridSize(int gridSize) {
        setVar(9, gridSize);
        this.gridSize = gridSize;
    }

    /**
     * Unlike the other setters, this binds the allocation to slot 16 with bindAllocation, which
     * makes it the storage behind a pointer global rather than a plain value. It is also not
     * synchronized.
     */
    public void setBindingAllocation(Allocation allocation) {
        this.bindingAllocation = allocation;
        bindAllocation(allocation == null ? null : allocation, 16);
    }

    /**
     * Packs x then y as two 32-bit integers, 4 bytes each, into an 8-byte buffer and calls
     * invokable 0. The packing order must match the script function's parameter order.
     */
    public void collectRegion(int x, int y) {
        FieldPacker fieldPacker = new FieldPacker(8);
        fieldPacker.addI32(x);
        fieldPacker.addI32(y);
        invoke(0, fieldPacker);
    }

    public synchronized void setGridHeight(int gridHeight) {
        setVar(8, gridHeight);
        this.gridHeight = gridHeight;
    }

    /**
     * Passes null launch options, so the kernel covers the whole allocation.
     */
    public void forEachWithDefaults(Allocation only) {
        forEachInPlace(only, (Script.LaunchOptions) null);
    }

    /**
     * Runs kernel 1 with no input and the given allocation as its only output. The element must be
     * compatible with I32, and a mismatch throws before any dispatch.
     */
    public void forEachInPlace(Allocation only, Script.LaunchOptions opt) {
        if(!only.getType().getElement().isCompatible(int32Element)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        } else {
            forEach(1, (Allocation) null, only, (FieldPacker) null, opt);
        }
    }

    public void forEachEdge(Allocation in, Allocation out) {
        forEachEdgeWithOptions(in, out, (Script.LaunchOptions) null);
    }

    /**
     * Runs kernel 2 from in to out. Both elements must be I32-compatible, and both types must
     * agree in total count, in each of X, Y and Z, in faces and in mipmaps. For example, 640x480
     * in and 480x640 out both have 307200 cells but differ in X, so the call throws.
     */
    public void forEachEdgeWithOptions(Allocation in, Allocation out, Script.LaunchOptions opt) {
        if(!in.getType().getElement().isCompatible(int32Element)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        } else if(!out.getType().getElement().isCompatible(int32Element)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        } else {
            Type inType = in.getType();
            Type outType = out.getType();
            if(inType.getCount() == outType.getCount() && inType.getX() == outType.getX() && inType.getY() == outType.getY() && inType.getZ() == outType.getZ() && inType.hasFaces() == outType.hasFaces() && inType.hasMipmaps() == outType.hasMipmaps()) {
                forEach(2, in, out, (FieldPacker) null, opt);
            } else {
                throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
            }
        }
    }
}
