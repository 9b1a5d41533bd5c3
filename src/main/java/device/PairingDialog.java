package device;

import app.pairing.SocketFrame;
import app.remote.DeviceLink;
import app.socket.DeviceSocket;

import kotlin.jvm.functions.Function1;

/**
 * A socket's callback. Kind 9 hands the frames of a pairing socket to the pairing channel's send
 * function in target; every other kind hands them to the DeviceLink in target.
 */
public final class PairingDialog {
   public final int kind;
   public final Object target;

   public PairingDialog(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public final void closed(DeviceSocket socket, int code) {
      if (this.kind == 9) {
         ((Function1) this.target).invoke(new SocketFrame.Closed(code));
      } else {
         ((DeviceLink) this.target).onSocketClosed(socket, code);
      }
   }
}
