// Stand-in for the media3 dependencies HomePresenter's Registry constructor keeps.
package di;

public interface Dependency {
}
