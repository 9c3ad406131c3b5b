// Stand-in for the reactions popup library's selection listener (UI library; not served, rebuilt small).
package io.zla.reactions;

/** Gets the index of the tapped reaction, or -1 when the popup closed without one; true closes it. */
public interface ReactionSelectedListener {
    boolean onReactionSelected(int position);
}
