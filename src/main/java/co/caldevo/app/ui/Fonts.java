package co.caldevo.app.ui;

/**
 * Asset paths of the Helvetica Neue font files, held as constants; the private constructor keeps
 * the class from being instantiated.
 */
public final class Fonts {
	public final static String HELVETICA_NEUE = "fonts/HelveticaNeue.ttf";
	public final static String HELVETICA_NEUE_REGULAR = "fonts/HelveticaNeue-Regular.ttf";
	public final static String HELVETICA_NEUE_THIN = "fonts/HelveticaNeue-Thin.ttf";

	private Fonts() {
		// do nothing
	}
}
