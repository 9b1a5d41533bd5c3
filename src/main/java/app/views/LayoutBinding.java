package app.views;

import android.view.View;

/**
 * Five views under one root, picked by the caller. The playlist row (kind 4) holds the badge, index,
 * now-playing icon, subtitle and title; the activity (kind 0) holds the pairing, home and player
 * screens in first to third and the notice text in fifth.
 */
public final class LayoutBinding {
    public final View root;
    public final View first;
    public final View second;
    public final View third;
    public final View fourth;
    public final View fifth;
    public final int kind;

    public LayoutBinding(View root, View first, View second, View third, View fourth, View fifth, int kind) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }
}
