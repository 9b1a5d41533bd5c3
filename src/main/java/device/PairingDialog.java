package device;

import app.pairing.SocketFrame;
import app.remote.DeviceLink;
import app.socket.DeviceSocket;

import kotlin.jvm.functions.Function1;

/**
 * A socket's callback. Step 9 hands the frames of a pairing socket to the pairing channel's send
 * function in target; every other step hands them to the DeviceLink in target.
 */
public final class PairingDialog {
   public final int step;
   public final Object target;

   public PairingDialog(int step, Object target) {
      this.step = step;
      this.target = target;
   }

   public final void closed(DeviceSocket socket, int code) {
      if (this.step == 9) {
         ((Function1) this.target).invoke(new SocketFrame.Closed(code));
      } else {
         ((DeviceLink) this.target).onSocketClosed(socket, code);
      }
   }
}
