/*
 * Base class for the splash renderers. Subclasses write only a render(csb, tick) method. get()
 * wraps that method as a NeoForge RenderElement, so any per-frame state lives in the subclass
 * instance.
 */
package com.dornetor.elvaniaload.elements;

import com.dornetor.elvaniaload.reflection.CSB;
import com.dornetor.elvaniaload.reflection.RefRenderElement;

import java.util.function.Supplier;

import net.neoforged.fml.earlydisplay.RenderElement;

/**
 * Brique de la couche rendu.
 * <p>
 * Cette base fait l'adaptation : {@link #get()} emballe une méthode {@link #render} simple
 * dans une vraie {@link RenderElement} via {@link RefRenderElement}.
 * Les sous-classes implémentent juste {@link #render}.
 */
public abstract class ElementSupplier implements Supplier<RenderElement> {

    /** Rend l'élément. */
    public abstract void render(CSB csb, int tick);

    @Override
    public RenderElement get() {
        // Passes the bound method reference, so the element it produces calls back into this same
        // instance and sees its fields.
        return RefRenderElement.constructor(this::render);
    }
}
