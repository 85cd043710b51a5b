package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.device.UtilityData;
import cz.dratemex.ihc_mairf_cloud.R;

/**
 * Coloured bar of one kind of energy in the energy overview: water, gas, electricity or one of its tariffs
 * (level 1-4) or phases (level 5-7).
 */
public class EnergyBar extends View {

    public static final int[] eleLevelColors = {R.color.b_red_ele, R.color.b_red_eleT1, R.color.b_red_eleT2,
            R.color.b_red_eleT3, R.color.b_red_eleT4, R.color.b_red_eleL1, R.color.b_red_eleL2, R.color.b_red_eleL3};
    public static final int[] whiteEleLevelColors = {R.color.w_red_ele, R.color.w_red_eleT1, R.color.w_red_eleT2,
            R.color.w_red_eleT3, R.color.w_red_eleT4, R.color.w_red_eleL1, R.color.w_red_eleL2, R.color.w_red_eleL3};

    public UtilityData.UtilityType energyType = UtilityData.UtilityType.electricity;
    public int level = 0;
    public boolean whiteEnabled = false;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EnergyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnergyType(UtilityData.UtilityType type, int level) {
        this.energyType = type;
        this.level = level;
        invalidate();
    }

    public void setIsWhiteEnabled(boolean enabled) {
        this.whiteEnabled = enabled;
        invalidate();
    }

    /**
     * Colour of a kind of energy; for electricity the level picks the tariff (1-4) or phase (5-7).
     */
    public static int colorOf(Context context, UtilityData.UtilityType type, int level, boolean white) {
        switch (type) {
            case coldWater:
            case hotWater:
                return context.getColor(white ? R.color.w_blue_water : R.color.b_blue_water);
            case gas:
                return context.getColor(white ? R.color.w_yellow_gas : R.color.b_yellow_gas);
            case T1:
            case T2:
            case T3:
            case T4:
                level = type.ordinal() - UtilityData.UtilityType.T1.ordinal() + 1;
                break;
            default:
                break;
        }
        int[] colors = white ? whiteEleLevelColors : eleLevelColors;
        return context.getColor(colors[level >= 0 && level < colors.length ? level : 0]);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(colorOf(getContext(), energyType, level, whiteEnabled));
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
    }
}
