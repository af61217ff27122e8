package in.mellavo.wordtripsearch;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.wordsearch.wordtrip.crossword.puzzle";
  public static final String BUILD_TYPE = "profile";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.15.5";

}
