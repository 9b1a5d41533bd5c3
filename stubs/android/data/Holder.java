// Stand-in for the media3 track group holder whose size sizes HomePresenter's two flag arrays.
package data;

public final class Holder {
   public int size;
}
