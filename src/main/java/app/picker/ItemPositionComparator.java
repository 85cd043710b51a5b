/*
 * Orders VerticalViewPager items by ascending position, where a negative result puts the first
 * item earlier and zero means equal positions.
 */
package app.picker;

import cz.dratemex.ihcmarf.view.VerticalViewPager;

import java.util.Comparator;

public final class ItemPositionComparator implements Comparator<VerticalViewPager.ItemInfo> {
    @Override
    public int compare(VerticalViewPager.ItemInfo first, VerticalViewPager.ItemInfo second) {
        return first.position - second.position;
    }
}
