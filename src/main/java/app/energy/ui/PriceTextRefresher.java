/*
 * Writes offsetT1 of the SortValuesTask's model into its offset input, leaving the field empty
 * instead of showing zero or a negative value.
 */
package app.energy.ui;

public class PriceTextRefresher implements Runnable {

	public final SortValuesTask refresher;

	public PriceTextRefresher(SortValuesTask refresher) {
		this.refresher = refresher;
	}

	@Override
	public void run() {
		if (refresher.model.getOffsetT1() > 0)
			refresher.model.getOffsetInput().setText(String.valueOf(refresher.model.getOffsetT1()));
		else
			refresher.model.getOffsetInput().setText("");
	}
}
