package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        /**
         * *Drawable to be used as card background
         *
         * <p>May be a color value, in the form of <code>#<i>rgb</i></code>, <code>#<i>argb</i></code>,
         * <code>#<i>rrggbb</i></code>, or <code>#<i>aarrggbb</i></code>. </p> <p>This
         * <em>may</em> be a reference to another resource, in the form
         * <code>"@[<i>package</i>:]<i>type</i>/<i>name</i>"</code> or
         * <code>"?[<i>package</i>:][<i>type</i>/]<i>name</i>"</code> where
         * <code><i>type</i></code> is typically "color" or a drawable resource.
         */
        public static final int cardBackgroundColor = 0x7f040085;
        /**
         * * Corner radius for card
         */
        public static final int cardCornerRadius = 0x7f040086;
        /**
         * * Elevation for card
         */
        public static final int cardElevation = 0x7f040087;
        /**
         * *Maximum Elevation for card
         */
        public static final int cardMaxElevation = 0x7f040089;
        /**
         * * Option to apply inner padding
         */
        public static final int cardPreventCornerOverlap = 0x7f04008a;
        /**
         * * Option to apply compat padding
         */
        public static final int cardUseCompatPadding = 0x7f04008b;
        /**
         * <p>May be a reference to another resource, in the form
         * <code>"@[<i>package</i>:]<i>type</i>/<i>name</i>"</code> or
         * <code>"?[<i>package</i>:][<i>type</i>/]<i>name</i>"</code> where
         * <code><i>type</i></code> is typically "style".
         */
        public static final int cardViewStyle = 0x7f04008c;
        /**
         * * Padding for Card's content
         */
        public static final int contentPadding = 0x7f0400f8;
        /**
         * * Bottom padding for Card's content
         */
        public static final int contentPaddingBottom = 0x7f0400f9;
        /**
         * * Left padding for Card's content
         */
        public static final int contentPaddingLeft = 0x7f0400fb;
        /**
         * * Right padding for Card's content
         */
        public static final int contentPaddingRight = 0x7f0400fc;
        /**
         * * Top padding for Card's content
         */
        public static final int contentPaddingTop = 0x7f0400fe;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f06002d;
        public static final int cardview_light_background = 0x7f06002e;
        public static final int cardview_shadow_end_color = 0x7f06002f;
        public static final int cardview_shadow_start_color = 0x7f060030;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f070059;
        public static final int cardview_default_elevation = 0x7f07005a;
        public static final int cardview_default_radius = 0x7f07005b;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 0x7f110017;
        public static final int CardView = 0x7f1100ed;
        public static final int CardView_Dark = 0x7f1100ee;
        public static final int CardView_Light = 0x7f1100ef;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CardView.
         *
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
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f040085, 0x7f040086,
                0x7f040087, 0x7f040089, 0x7f04008a, 0x7f04008b,
                0x7f0400f8, 0x7f0400f9, 0x7f0400fb, 0x7f0400fc,
                0x7f0400fe
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>*Drawable to be used as card background
         *
         *
         * <p>May be a color value, in the form of <code>#<i>rgb</i></code>, <code>#<i>argb</i></code>,
         * <code>#<i>rrggbb</i></code>, or <code>#<i>aarrggbb</i></code>. </p> <p>This
         * <em>may</em> be a reference to another resource, in the form
         * <code>"@[<i>package</i>:]<i>type</i>/<i>name</i>"</code> or
         * <code>"?[<i>package</i>:][<i>type</i>/]<i>name</i>"</code> where
         * <code><i>type</i></code> is typically "color" or a drawable resource.
         *
         * @attr name androidx.cardview:cardBackgroundColor
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Corner radius for card
         *
         * @attr name androidx.cardview:cardCornerRadius
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Elevation for card
         *
         * @attr name androidx.cardview:cardElevation
         */
        public static final int CardView_cardElevation = 4;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>*Maximum Elevation for card
         *
         * @attr name androidx.cardview:cardMaxElevation
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Option to apply inner padding
         *
         * @attr name androidx.cardview:cardPreventCornerOverlap
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Option to apply compat padding
         *
         * @attr name androidx.cardview:cardUseCompatPadding
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Padding for Card's content
         *
         * @attr name androidx.cardview:contentPadding
         */
        public static final int CardView_contentPadding = 8;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Bottom padding for Card's content
         *
         * @attr name androidx.cardview:contentPaddingBottom
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Left padding for Card's content
         *
         * @attr name androidx.cardview:contentPaddingLeft
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Right padding for Card's content
         *
         * @attr name androidx.cardview:contentPaddingRight
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>* Top padding for Card's content
         *
         * @attr name androidx.cardview:contentPaddingTop
         */
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
