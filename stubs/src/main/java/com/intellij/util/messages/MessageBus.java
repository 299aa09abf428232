// Stand-in for the host's message bus: publishers call every subscribed handler and every declared listener.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Publishing calls the declared listeners first, then the subscribed handlers; an exception from
 * one receiver is rethrown at once, so those after it get nothing in this stub, unlike the host,
 * which still delivers to the rest before rethrowing.
 */
public class MessageBus {
  private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();
  private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();
  private final Function<Topic<?>, List<Object>> declaredListeners;

  /** @param declaredListeners the listeners that descriptors declare for a topic, created when first published to */
  public MessageBus(Function<Topic<?>, List<Object>> declaredListeners) {
    this.declaredListeners = declaredListeners;
  }

  private volatile boolean disposed;

  public boolean isDisposed() {
    return disposed;
  }

  /** No more messages are delivered once the owner of the bus is disposed. */
  public void dispose() {
    disposed = true;
    handlers.clear();
  }

  public MessageBusConnection connect() {
    List<Runnable> unsubscribe = new ArrayList<>();
    return new MessageBusConnection() {
      @Override
      public <L> void subscribe(Topic<L> topic, L handler) {
        List<Object> list = handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
        list.add(handler);
        synchronized (unsubscribe) {
          unsubscribe.add(() -> list.remove(handler));
        }
      }

      @Override
      public void disconnect() {
        synchronized (unsubscribe) {
          unsubscribe.forEach(Runnable::run);
          unsubscribe.clear();
        }
      }
    };
  }

  /** A connection that lives as long as the bus. */
  public MessageBusConnection simpleConnect() {
    return connect();
  }

  public MessageBusConnection connect(Disposable parent) {
    MessageBusConnection connection = connect();
    Disposer.register(parent, connection);
    return connection;
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    return (L)publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        List<Object> receivers = new ArrayList<>(declaredListeners.apply(topic));
        receivers.addAll(handlers.getOrDefault(topic, List.of()));
        for (Object receiver : receivers) {
          try {
            method.invoke(receiver, args);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return null;
      }));
  }
}
