// Stand-in for media3's Consumer as an output callback: takes each output.
package media;

public interface OutputCallback {
   void accept(Object output);
}
