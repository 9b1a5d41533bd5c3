// Stand-in for a media3 output value that TaskRunner hands to a source.Listener.
package output;

public final class Output {
}
