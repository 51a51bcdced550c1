package com.avast.business.logging;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Printer
 *
 * @param <T> interface
 */
public final class Printer<T> {
    /**
     * Prepare new printer.
     *
     * @param type interface to be proxied
     * @return new printer
     */
    public static <T> Printer<T> of(Class<T> type) {
        return new Printer<>(type);
    }

    private final Class<T> type;
    private Object returnValue = null;
    private PrintStream output = System.out;

    private Printer(Class<T> type) {
        this.type = type;
    }

    /**
     * Set returning value
     *
     * @param value of return
     * @return printer
     */
    public Printer<T> returning(Object value) {
        returnValue = value;
        return this;
    }

    /**
     * Set output stream.
     *
     * @param stream stream
     * @return printer
     */
    public Printer<T> printingTo(PrintStream stream) {
        output = stream;
        return this;
    }

    /**
     * Get proxy in type.
     * @param <T> type
     * @return proxy in type
     */
    @SuppressWarnings("unchecked")
    public <T> T proxy() {
        // The output and return value are captured now, so later calls to returning or printingTo
        // do not change proxies already built. The type must be an interface or Proxy throws
        // IllegalArgumentException.
        return (T) Proxy.newProxyInstance(Printer.class.getClassLoader(), new Class<?>[] { type }, new PrintingHandler(output, returnValue));
    }

    private static final class PrintingHandler implements InvocationHandler {
        private static final String NEW_LINE = System.getProperty("line.separator");

        private final PrintStream output;
        private final Object returnValue;

        PrintingHandler(PrintStream output, Object returnValue) {
            this.output = output;
            this.returnValue = returnValue;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every call is printed, including toString, equals and hashCode on the proxy. For
            // example, m(1, null) prints "m(1, null)" and a line separator.
            output.append(method.getName()).append("(");
            // args is null for methods without parameters
            String arguments = (args == null ? Stream.empty() : Stream.of(args))
                .map(obj -> obj == null ? "null" : obj.toString())
                .collect(Collectors.joining(", "));
            // The same return value serves every method. A null value for a primitive return type
            // throws NullPointerException, and a value of the wrong type throws
            // ClassCastException.
            output.append(arguments).append(")").append(NEW_LINE);

            // return null or possible existing answer
            return returnValue;
        }
    }
}
