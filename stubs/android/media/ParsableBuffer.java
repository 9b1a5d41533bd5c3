// Stand-in for media3's ParsableByteArray: big-endian reads from a byte array up to a limit.
package media;

public final class ParsableBuffer {
   public byte[] data = new byte[0];
   public int position;
   public int limit;

   /** Reads data from the start up to limit. */
   public void setData(byte[] data, int limit) {
      this.data = data;
      this.limit = limit;
      this.position = 0;
   }

   /** Sets the limit, growing data to hold it, and goes back to the start so the buffer is filled again from 0. */
   public void setLimit(int limit) {
      if (this.data.length < limit) {
         this.data = new byte[limit];
      }
      this.limit = limit;
      this.position = 0;
   }

   public void setPosition(int position) {
      if (position < 0 || position > this.limit) {
         throw new IllegalArgumentException("position " + position + " outside 0.." + this.limit);
      }
      this.position = position;
   }

   public int bytesLeft() {
      return this.limit - this.position;
   }

   public void skipBytes(int count) {
      setPosition(this.position + count);
   }

   public int readUnsignedByte() {
      return this.data[this.position++] & 0xff;
   }

   public int readUnsignedShort() {
      return readUnsignedByte() << 8 | readUnsignedByte();
   }

   public int readUnsignedInt24() {
      return readUnsignedShort() << 8 | readUnsignedByte();
   }

   public void readBytes(byte[] target, int offset, int length) {
      System.arraycopy(this.data, this.position, target, offset, length);
      this.position += length;
   }
}
