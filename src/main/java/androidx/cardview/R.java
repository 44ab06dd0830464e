package androidx.cardview;

/**
 * An AAPT generated resource helper class to hold the values for a set of resources.
 * You shouldn't modify this file manually. If you do, your changes may be overwritten.
 */
public final class R {
  private R() {}

  /**
   * An AAPT generated resource helper class to hold the values for attr resources.
   */
  public static final class attr {
    private attr() {}

    /**
     * The color used for the background of cards.
     */
    public static final int cardBackgroundColor=0x7f040087;

    /**
     * The radius in dp of the corners of the card's background.
     */
    public static final int cardCornerRadius=0x7f040088;

    /**
     * The elevation of the card.
     */
    public static final int cardElevation=0x7f040089;

    /**
     * The maximum elevation of the card.
     */
    public static final int cardMaxElevation=0x7f04008b;

    /**
     * Whether the CardView adds inner padding so that the content does not overlap with
     * rounded corners.
     */
    public static final int cardPreventCornerOverlap=0x7f04008c;

    /**
     * Whether CardView should add extra padding to account for shadows.
     */
    public static final int cardUseCompatPadding=0x7f04008d;

    /**
     * The style resource to use as the style of the CardView.
     */
    public static final int cardViewStyle=0x7f04008e;

    /**
     * The interior padding between the card's border and content.
     */
    public static final int contentPadding=0x7f0400fe;

    /**
     * The bottom interior padding between the card's border and content.
     */
    public static final int contentPaddingBottom=0x7f0400ff;

    /**
     * The left interior padding between the card's border and content.
     */
    public static final int contentPaddingLeft=0x7f040101;

    /**
     * The right interior padding between the card's border and content.
     */
    public static final int contentPaddingRight=0x7f040102;

    /**
     * The top interior padding between the card's border and content.
     */
    public static final int contentPaddingTop=0x7f040104;
  }

  /**
   * An AAPT generated resource helper class to hold the values for color resources.
   */
  public static final class color {
    private color() {}

    public static final int cardview_dark_background=0x7f060029;

    public static final int cardview_light_background=0x7f06002a;

    public static final int cardview_shadow_end_color=0x7f06002b;

    public static final int cardview_shadow_start_color=0x7f06002c;
  }

  /**
   * An AAPT generated resource helper class to hold the values for dimension resources.
   */
  public static final class dimen {
    private dimen() {}

    public static final int cardview_compat_inset_shadow=0x7f070053;

    public static final int cardview_default_elevation=0x7f070054;

    public static final int cardview_default_radius=0x7f070055;
  }

  /**
   * An AAPT generated resource helper class to hold the values for style resources.
   */
  public static final class style {
    private style() {}

    public static final int Base_CardView=0x7f120010;

    public static final int CardView=0x7f1200e6;

    public static final int CardView_Dark=0x7f1200e7;

    public static final int CardView_Light=0x7f1200e8;
  }

  /**
   * An AAPT generated resource helper class to hold the values for styleable resources.
   */
  public static final class styleable {
    private styleable() {}

    /**
     * Attributes that can be used with a CardView.
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView={
      0x0101013f, 0x01010140, 0x7f040087, 0x7f040088,
      0x7f040089, 0x7f04008b, 0x7f04008c, 0x7f04008d,
      0x7f0400fe, 0x7f0400ff, 0x7f040101, 0x7f040102,
      0x7f040104
    };

    /**
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth=0;

    /**
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight=1;

    /**
     * @attr name app:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor=2;

    /**
     * @attr name app:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius=3;

    /**
     * @attr name app:cardElevation
     */
    public static final int CardView_cardElevation=4;

    /**
     * @attr name app:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation=5;

    /**
     * @attr name app:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap=6;

    /**
     * @attr name app:cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding=7;

    /**
     * @attr name app:contentPadding
     */
    public static final int CardView_contentPadding=8;

    /**
     * @attr name app:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom=9;

    /**
     * @attr name app:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft=10;

    /**
     * @attr name app:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight=11;

    /**
     * @attr name app:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop=12;
  }
}
