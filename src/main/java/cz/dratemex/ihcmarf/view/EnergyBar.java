package cz.dratemex.ihcmarf.view;

public class EnergyBar extends android.view.View {
    public EnergyBar(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
