// Stand-in for a media3 listener of output values.
package source;

import output.Output;

public interface Listener {
   void onOutput(Output output);
}
