package cz.dratemex.ihcmarf.view;

public class EnergyBarAll extends android.view.View {
    public EnergyBarAll(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
