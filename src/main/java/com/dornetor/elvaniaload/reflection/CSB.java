/*
 * What an element's render method receives on each frame: the element's own buffer builder and the
 * display context it draws in.
 */
package com.dornetor.elvaniaload.reflection;

import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;

/** Contexte + SimpleBufferBuilder d'une frame. */
public record CSB(SimpleBufferBuilder buffer, RenderElement.DisplayContext ctx) {}
