// Part of the stand-in for the RPC package host.anzo.simon (see README): one TCP connection that
// carries calls both ways as Java-serialized messages. What isn't Serializable travels by reference:
// the far side gets a proxy whose calls come back over this connection.
package host.anzo.simon;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

class Connection {
    private record Call(int id, int target, Class<?> type, String method, Class<?>[] parameterTypes, Object[] args) implements Serializable {
    }

    private record Reply(int id, Object result, Throwable error) implements Serializable {
    }

    private record Reference(int id, Class<?>[] interfaces) implements Serializable {
    }

    private record RemoteObject(Connection connection, int target) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return connection.call(target, method.getDeclaringClass(), method.getName(), method.getParameterTypes(), args);
        }
    }

    /** Calls are served on threads of their own, so a call may call back before it replies. */
    private static final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "simon-call");
        thread.setDaemon(true);
        return thread;
    });

    private final Socket socket;
    private final Function<String, Object> bindings;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;
    private final List<Object> exported = new ArrayList<>();
    private final Map<Integer, CompletableFuture<Object>> pending = new ConcurrentHashMap<>();
    private final List<ClosedListener> closedListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastCallId = new AtomicInteger();
    private final AtomicBoolean closed = new AtomicBoolean();

    Connection(Socket socket, Function<String, Object> bindings) throws IOException {
        this.socket = socket;
        this.bindings = bindings;
        try {
            out = new ObjectOutputStream(socket.getOutputStream()) {
                {
                    enableReplaceObject(true);
                }

                @Override
                protected Object replaceObject(Object object) {
                    // Any object that isn't Serializable goes by reference here; SIMON does so
                    // only for objects marked @SimonRemote.
                    return object instanceof Serializable ? object : export(object);
                }
            };
            out.flush();
            in = new ObjectInputStream(socket.getInputStream()) {
                {
                    enableResolveObject(true);
                }

                @Override
                protected Object resolveObject(Object object) {
                    return object instanceof Reference reference
                            ? Proxy.newProxyInstance(reference.interfaces()[0].getClassLoader(), reference.interfaces(), new RemoteObject(Connection.this, reference.id()))
                            : object;
                }
            };
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        final Thread reader = new Thread(this::read, "simon-connection");
        reader.setDaemon(true);
        reader.start();
    }

    static Connection of(Object remoteObject) {
        return ((RemoteObject) Proxy.getInvocationHandler(remoteObject)).connection();
    }

    /** Fires the listener at once when the connection has already ended. */
    void addClosedListener(ClosedListener listener) {
        closedListeners.add(listener);
        if (closed.get() && closedListeners.remove(listener)) {
            listener.closed();
        }
    }

    void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pending.values().forEach(reply -> reply.completeExceptionally(new IllegalStateException("Connection closed")));
        for (ClosedListener listener : closedListeners) {
            if (closedListeners.remove(listener)) {
                listener.closed();
            }
        }
    }

    /** A null type asks for a proxy of the object bound under the name method. */
    Object call(int target, Class<?> type, String method, Class<?>[] parameterTypes, Object[] args) throws Throwable {
        final int id = lastCallId.incrementAndGet();
        final CompletableFuture<Object> reply = new CompletableFuture<>();
        pending.put(id, reply);
        try {
            if (closed.get()) {
                throw new IllegalStateException("Connection closed");
            }
            send(new Call(id, target, type, method, parameterTypes, args));
            return reply.get();
        } catch (ExecutionException e) {
            throw e.getCause();
        } finally {
            pending.remove(id);
        }
    }

    private void serve(Call call) {
        Object result = null;
        Throwable error = null;
        try {
            if (call.type() == null) {
                final Object bound = bindings.apply(call.method());
                if (bound == null) {
                    throw new IllegalArgumentException("Nothing is bound as " + call.method());
                }
                result = export(bound);
            } else {
                result = call.type().getMethod(call.method(), call.parameterTypes()).invoke(exported(call.target()), call.args());
            }
        } catch (InvocationTargetException e) {
            error = e.getCause();
        } catch (Exception e) {
            error = e;
        }
        send(new Reply(call.id(), result, error));
    }

    private synchronized Reference export(Object object) {
        int id = exported.indexOf(object);
        if (id < 0) {
            id = exported.size();
            exported.add(object);
        }
        final Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            interfaces.addAll(List.of(type.getInterfaces()));
        }
        return new Reference(id, interfaces.toArray(Class<?>[]::new));
    }

    private synchronized Object exported(int id) {
        return exported.get(id);
    }

    private void send(Object message) {
        try {
            synchronized (out) {
                out.writeObject(message);
                out.reset();
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    private void read() {
        try {
            while (true) {
                final Object message = in.readObject();
                if (message instanceof Reply reply) {
                    final CompletableFuture<Object> future = pending.get(reply.id());
                    if (future != null && reply.error() != null) {
                        future.completeExceptionally(reply.error());
                    } else if (future != null) {
                        future.complete(reply.result());
                    }
                } else {
                    workers.execute(() -> serve((Call) message));
                }
            }
        } catch (Exception e) {
            close();
        }
    }
}
