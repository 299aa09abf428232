// Stand-in for the quiche binding's send info: the receiver's socket address, laid over the caller's memory.
package com.jetbrains.quiche.stubs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"to", "to_len"})
public class quiche_send_info extends Structure {
  public byte[] to = new byte[128];
  public int to_len;

  public quiche_send_info(Pointer memory) {
    super(memory);
  }
}
