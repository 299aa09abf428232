// Stand-in for the native quiche library: no QUIC; a connection's stream bytes travel in plain datagrams
// (1 hello with the connection id, 2 accept, 3 stream id + fin + bytes, 4 close) that the caller sends and receives.
package com.jetbrains.quiche.stubs;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoopbackQuiche implements QuicheLibrary {
  static final int DONE = -1, BUFFER_TOO_SHORT = -2, INVALID_PACKET = -5, INVALID_STATE = -6, TLS_FAIL = -10;
  static final byte HELLO = 1, ACCEPT = 2, STREAM = 3, CLOSE = 4;
  private static final int MAX_PAYLOAD = 1200;

  private static final class Conn extends PointerByReference {
    final long idleNanos;
    long deadline;
    boolean established, closing, closed;
    final ArrayDeque<byte[]> out = new ArrayDeque<>();
    final Map<Long, ByteArrayOutputStream> streams = new LinkedHashMap<>();
    final Map<Long, Boolean> fins = new LinkedHashMap<>();

    Conn(long idleMillis) {
      this.idleNanos = idleMillis > 0 ? idleMillis * 1_000_000L : Long.MAX_VALUE;
      touch();
    }

    void touch() {
      long now = System.nanoTime();
      deadline = idleNanos > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + idleNanos;
    }
  }

  private static final class StreamIter extends PointerByReference {
    final Iterator<Long> ids;

    StreamIter(Iterator<Long> ids) {
      this.ids = ids;
    }
  }

  @Override
  public Pointer quiche_config_new(int version) {
    if (version != QUICHE_PROTOCOL_VERSION) return null;
    Memory config = new Memory(8);
    config.setLong(0, 0);
    return config;
  }

  @Override
  public void quiche_config_set_max_idle_timeout(Pointer config, long millis) {
    config.setLong(0, millis);
  }

  @Override
  public int quiche_config_set_application_protos(Pointer config, byte[] protos, NativeSize protosLen) {
    int length = protosLen.intValue();
    int at = 0;
    while (at < length) {
      int size = protos[at] & 0xff;
      if (size == 0) return TLS_FAIL;
      at += 1 + size;
    }
    return at == length && length > 0 ? 0 : TLS_FAIL;
  }

  /**
   * serverName, local and peer are ignored: no TLS handshake happens, unlike quiche.
   */
  @Override
  public PointerByReference quiche_connect(String serverName, byte[] scid, NativeSize scidLen, Pointer local, NativeSize localLen,
                                           Pointer peer, NativeSize peerLen, Pointer config) {
    Conn conn = new Conn(config.getLong(0));
    byte[] hello = new byte[1 + scidLen.intValue()];
    hello[0] = HELLO;
    System.arraycopy(scid, 0, hello, 1, scidLen.intValue());
    conn.out.add(hello);
    return conn;
  }

  @Override
  public long quiche_conn_timeout_as_millis(PointerByReference conn) {
    long nanos = quiche_conn_timeout_as_nanos(conn);
    return nanos < 0 ? nanos : nanos / 1_000_000L;
  }

  @Override
  public long quiche_conn_timeout_as_nanos(PointerByReference conn) {
    Conn c = (Conn)conn;
    if (c.closed || c.deadline == Long.MAX_VALUE) return -1;
    return Math.max(0, c.deadline - System.nanoTime());
  }

  @Override
  public NativeSize quiche_conn_recv(PointerByReference conn, ByteBuffer buf, NativeSize bufLen, quiche_recv_info info) {
    Conn c = (Conn)conn;
    int length = bufLen.intValue();
    if (c.closed) return new NativeSize(DONE);
    if (length == 0) return new NativeSize(INVALID_PACKET);
    switch (buf.get(0)) {
      case ACCEPT -> c.established = true;
      case STREAM -> {
        if (length < 10) return new NativeSize(INVALID_PACKET);
        long id = buf.getLong(1);
        byte[] data = new byte[length - 10];
        buf.get(10, data);
        c.streams.computeIfAbsent(id, key -> new ByteArrayOutputStream()).writeBytes(data);
        if (buf.get(9) != 0) c.fins.put(id, true);
      }
      case CLOSE -> c.closed = true;
      default -> {
        return new NativeSize(INVALID_PACKET);
      }
    }
    c.touch();
    return bufLen;
  }

  @Override
  public void quiche_conn_on_timeout(PointerByReference conn) {
    Conn c = (Conn)conn;
    if (System.nanoTime() >= c.deadline) c.closed = true;
  }

  @Override
  public byte quiche_conn_is_established(PointerByReference conn) {
    return (byte)(((Conn)conn).established ? 1 : 0);
  }

  @Override
  public byte quiche_conn_is_closed(PointerByReference conn) {
    return (byte)(((Conn)conn).closed ? 1 : 0);
  }

  /**
   * Always 0 here, since nothing is sent as 0-RTT; quiche gives 1 during early data.
   */
  @Override
  public byte quiche_conn_is_in_early_data(PointerByReference conn) {
    return 0;
  }

  @Override
  public PointerByReference quiche_conn_readable(PointerByReference conn) {
    Conn c = (Conn)conn;
    return new StreamIter(c.streams.keySet().stream().filter(id -> c.streams.get(id).size() > 0 || c.fins.containsKey(id)).toList().iterator());
  }

  @Override
  public byte quiche_stream_iter_next(PointerByReference iter, LongByReference streamId) {
    StreamIter i = (StreamIter)iter;
    if (!i.ids.hasNext()) return 0;
    streamId.setValue(i.ids.next());
    return 1;
  }

  /**
   * Frees nothing, leaving the iterator to the garbage collector; quiche releases native memory.
   */
  @Override
  public void quiche_stream_iter_free(PointerByReference iter) {
  }

  @Override
  public NativeSize quiche_conn_stream_recv(PointerByReference conn, long streamId, ByteBuffer out, NativeSize bufLen, ByteBuffer fin) {
    Conn c = (Conn)conn;
    ByteArrayOutputStream pending = c.streams.get(streamId);
    if (pending == null) return new NativeSize(DONE);
    byte[] data = pending.toByteArray();
    int count = Math.min(data.length, bufLen.intValue());
    out.put(0, data, 0, count);
    pending.reset();
    pending.write(data, count, data.length - count);
    boolean finished = pending.size() == 0 && c.fins.containsKey(streamId);
    if (finished) {
      c.streams.remove(streamId);
      c.fins.remove(streamId);
    }
    fin.put(0, (byte)(finished ? 1 : 0));
    return new NativeSize(count);
  }

  /**
   * Takes all of bufLen at once with no flow control; quiche may accept fewer bytes.
   */
  @Override
  public NativeSize quiche_conn_stream_send(PointerByReference conn, long streamId, byte[] buf, NativeSize bufLen, byte fin) {
    Conn c = (Conn)conn;
    if (c.closed || c.closing) return new NativeSize(INVALID_STATE);
    if (!c.established) return new NativeSize(DONE);
    int length = bufLen.intValue();
    int at = 0;
    do {
      int count = Math.min(MAX_PAYLOAD, length - at);
      ByteBuffer datagram = ByteBuffer.allocate(10 + count).put(STREAM).putLong(streamId);
      datagram.put((byte)(fin != 0 && at + count == length ? 1 : 0)).put(buf, at, count);
      c.out.add(datagram.array());
      at += count;
    }
    while (at < length);
    return bufLen;
  }

  @Override
  public int quiche_conn_close(PointerByReference conn, byte app, long err, Pointer reason, NativeSize reasonLen) {
    Conn c = (Conn)conn;
    if (c.closed || c.closing) return DONE;
    c.closing = true;
    c.out.add(new byte[]{CLOSE});
    return 0;
  }

  /**
   * info is left unfilled here; quiche sets its addresses and send time.
   */
  @Override
  public NativeSize quiche_conn_send(PointerByReference conn, ByteBuffer out, NativeSize outLen, quiche_send_info info) {
    Conn c = (Conn)conn;
    byte[] datagram = c.out.peek();
    if (datagram == null || c.closed) return new NativeSize(DONE);
    if (datagram.length > outLen.intValue()) return new NativeSize(BUFFER_TOO_SHORT);
    c.out.poll();
    out.put(0, datagram);
    if (datagram[0] == CLOSE) c.closed = true;
    return new NativeSize(datagram.length);
  }

  @Override
  public void quiche_conn_free(PointerByReference conn) {
    Conn c = (Conn)conn;
    c.closed = true;
    c.out.clear();
    c.streams.clear();
  }
}
