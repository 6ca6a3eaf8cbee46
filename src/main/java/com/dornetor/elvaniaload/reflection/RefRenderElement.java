/*
 * Turns a render(CSB, int) method into a real RenderElement. The host's Initializer and Renderer
 * interfaces are package-private, so both are implemented by java.lang.reflect.Proxy with
 * RenderElement's class loader; the host's render(ctx, frame) then calls back into the given method.
 */
package com.dornetor.elvaniaload.reflection;

import java.lang.reflect.Proxy;
import java.util.function.ObjIntConsumer;

import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;

public final class RefRenderElement {
    private RefRenderElement() { throw new AssertionError(); }

    public static RenderElement constructor(ObjIntConsumer<CSB> render) {
        try {
            ClassLoader loader = RenderElement.class.getClassLoader();
            Class<?> initializer = Class.forName(RenderElement.class.getName() + "$Initializer", false, loader);
            Class<?> renderer = Class.forName(RenderElement.class.getName() + "$Renderer", false, loader);
            // Renderer.accept(bb, ctx, frame) → render(new CSB(bb, ctx), frame)
            Object rendererProxy = Proxy.newProxyInstance(loader, new Class<?>[]{renderer}, (proxy, method, args) -> {
                if (!method.getName().equals("accept")) return method.invoke(render, args);
                render.accept(new CSB((SimpleBufferBuilder) args[0], (RenderElement.DisplayContext) args[1]), (int) args[2]);
                return null;
            });
            Object initializerProxy = Proxy.newProxyInstance(loader, new Class<?>[]{initializer}, (proxy, method, args) ->
                    method.getName().equals("get") ? rendererProxy : method.invoke(render, args));
            return RenderElement.class.getConstructor(initializer).newInstance(initializerProxy);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("RenderElement inaccessible", e);
        }
    }
}
