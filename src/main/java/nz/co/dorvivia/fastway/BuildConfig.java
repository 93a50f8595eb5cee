package nz.co.dorvivia.fastway;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
