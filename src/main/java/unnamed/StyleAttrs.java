package unnamed;

/** Container class for attribute indices and attribute arrays of styleables. */
public final class StyleAttrs {
	/**
	 * Each int constant is an index into the array of the same prefix further down, so
	 * CCheckBox_cb_textSize = 0 selects CCheckBox[0] and CCheckBox_disableBackground = 7 selects
	 * CCheckBox[7]. Every array keeps its values in ascending order, and the indices follow that
	 * order, not the order of the attribute names. Reordering, adding or removing an array entry
	 * means renumbering every index of that prefix.
	 */
	public static final class Attr {
		/* Attributes that can be used with a AbsSpinner. */
		public static final int AbsSpinner_entries = 0;
		/* Attributes that can be used with a CCheckBox. */
		public static final int CCheckBox_cb_leftText = 2;
		public static final int CCheckBox_cb_rightText = 3;
		public static final int CCheckBox_cb_textColor = 1;
		/**
		 * Index 0 of the eight-entry CCheckBox array; valid CCheckBox indices run from 0 to 7.
		 */
		public static final int CCheckBox_cb_textSize = 0;
		public static final int CCheckBox_checked = 4;
		public static final int CCheckBox_checkedBackground = 5;
		public static final int CCheckBox_disableBackground = 7;
		public static final int CCheckBox_uncheckedBackground = 6;
		/* Attributes that can be used with a CEmptyNoteView. */
		public static final int CEmptyNoteView_btn_text = 1;
		public static final int CEmptyNoteView_src_text = 0;
		/* Attributes that can be used with a CItemBar. */
		public static final int CItemBar_itemContentSubText = 7;
		public static final int CItemBar_itemContentSubTextColor = 9;
		public static final int CItemBar_itemContentSubTextSize = 8;
		public static final int CItemBar_itemContentText = 4;
		public static final int CItemBar_itemContentTextColor = 6;
		public static final int CItemBar_itemContentTextSize = 5;
		public static final int CItemBar_itemShowDetail = 10;
		public static final int CItemBar_itemTitleImage = 2;
		public static final int CItemBar_itemTitleText = 3;
		public static final int CItemBar_itemTitleTextColor = 0;
		public static final int CItemBar_itemTitleTextSize = 1;
		/* Attributes that can be used with a CRadioGroup. */
		public static final int CRadioGroup_checkedButton = 0;
		public static final int CRadioGroup_orientation = 1;
		/* Attributes that can be used with a CSelectViewContainer. */
		public static final int CSelectViewContainer_horizontal_spacing = 0;
		public static final int CSelectViewContainer_item_height = 2;
		public static final int CSelectViewContainer_num_column = 3;
		public static final int CSelectViewContainer_select = 4;
		public static final int CSelectViewContainer_vertical_spacing = 1;
		/* Attributes that can be used with a CSliderView. */
		public static final int CSliderView_item_num = 0;
		public static final int CSliderView_selected = 2;
		public static final int CSliderView_src = 1;
		/* Attributes that can be used with a CTabImageTextGroup. */
		public static final int CTabImageTextGroup_item = 0;
		public static final int CTabImageTextGroup_itemContent = 1;
		/* Attributes that can be used with a CheckEditText. */
		public static final int CheckEditText_android_background = 3;
		public static final int CheckEditText_android_hint = 4;
		public static final int CheckEditText_android_maxLength = 5;
		public static final int CheckEditText_android_textColor = 1;
		public static final int CheckEditText_android_textColorHint = 2;
		public static final int CheckEditText_android_textSize = 0;
		public static final int CheckEditText_minLength = 6;
		public static final int CheckEditText_phoneFormat = 7;
		/* Attributes that can be used with a Gallery. */
		public static final int Gallery_animationDuration = 1;
		public static final int Gallery_gravity = 0;
		public static final int Gallery_spacing = 2;
		public static final int Gallery_unselectedAlpha = 3;
		/* Attributes that can be used with a MaskedImage. */
		public static final int MaskedImage_strokeColor = 0;
		public static final int MaskedImage_strokeWidth = 1;
		/* Attributes that can be used with a RoundImageView. */
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;
		/* Attributes that can be used with a RoundProgressBar. */
		public static final int RoundProgressBar_limitTextColor = 5;
		public static final int RoundProgressBar_limitTextSize = 6;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_titleTextColor = 3;
		public static final int RoundProgressBar_titleTextSize = 4;
		/* Attributes that can be used with a custom. */
		public static final int custom_clear = 11;
		/**
		 * The custom array has seventeen entries, so its indices run from 0 to 16, with
		 * custom_text_gravity at 16 as the last.
		 */
		public static final int custom_errNote = 1;
		public static final int custom_hit = 2;
		public static final int custom_input_typed = 3;
		public static final int custom_lable = 0;
		public static final int custom_left_btn_bg = 15;
		public static final int custom_length = 4;
		public static final int custom_nomal_bg = 5;
		public static final int custom_right_btn = 12;
		public static final int custom_right_btn1 = 9;
		public static final int custom_right_btn_bg = 14;
		public static final int custom_right_btn_bg_txt = 7;
		public static final int custom_right_btn_text = 13;
		public static final int custom_right_image_btn = 8;
		public static final int custom_select_bg = 6;
		public static final int custom_text_gravity = 16;
		public static final int custom_visibility = 10;
		/* Attributes that can be used with a pickerview. */
		public static final int pickerview_pickerview_dividerColor = 4;
		public static final int pickerview_pickerview_gravity = 0;
		public static final int pickerview_pickerview_textColorCenter = 3;
		public static final int pickerview_pickerview_textColorOut = 2;
		public static final int pickerview_pickerview_textSize = 1;
		/* Attributes that can be used with a title. */
		public static final int title_rightNote = 1;
		public static final int title_title = 0;
		public static final int title_title_back = 5;
		public static final int title_title_left_btn_bg = 4;
		public static final int title_title_right_btn_bg = 2;
		public static final int title_title_right_left_btn_bg = 3;
		/* Attributes that can be used with a titletop. */
		public static final int titletop_left_bg = 1;
		public static final int titletop_left_text = 3;
		public static final int titletop_right_bg = 2;
		public static final int titletop_right_text = 4;
		public static final int titletop_title_text = 0;
		/**
		 * An array's length must stay one more than the highest index of its prefix. For example,
		 * titletop has five values for indices 0 to 4.
		 */
		public static final int[] AbsSpinner = { 2130771970 };
		public static final int[] CCheckBox = { 2130771978, 2130771979, 2130771980, 2130771981,
				2130771982, 2130771983, 2130771984, 2130771985 };
		public static final int[] CEmptyNoteView = { 2130771986, 2130771987 };
		/**
		 * The two lowest values come first, so the title text color and size take indices 0 and 1,
		 * ahead of the title image at 2.
		 */
		public static final int[] CItemBar = { 2130771975, 2130771976, 2130771988, 2130771989,
				2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996 };
		public static final int[] CRadioGroup = { 2130771997, 2130771998 };
		public static final int[] CSelectViewContainer = { 2130771999, 2130772000, 2130772001,
				2130772002, 2130772003 };
		public static final int[] CSliderView = { 2130772004, 2130772005, 2130772006 };
		public static final int[] CTabImageTextGroup = { 2130772007, 2130772008 };
		/**
		 * The first six values lie in a lower range than the last two and still come first. This
		 * gives the android_ attributes indices 0 to 5, and minLength and phoneFormat indices 6
		 * and 7.
		 */
		public static final int[] CheckEditText = { 16842901, 16842904, 16842906,
				16842964, 16843088, 16843104, 2130772009, 2130772010 };
		public static final int[] Gallery = { 2130771972, 2130772011, 2130772012, 2130772013 };
		public static final int[] MaskedImage = { 2130772014, 2130772015 };
		/**
		 * The two values are far apart. borderRadius at index 0 is the lower one and type at index
		 * 1 the higher.
		 */
		public static final int[] RoundImageView = { 2130771968, 2130771977 };
		public static final int[] RoundProgressBar = { 2130772016, 2130772017, 2130772018,
				2130772019, 2130772020, 2130772021, 2130772022 };
		public static final int[] custom = { 2130772023, 2130772024, 2130772025, 2130772026,
				2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033,
				2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039 };
		public static final int[] pickerview = { 2130772040, 2130772041, 2130772042, 2130772043,
				2130772044 };
		public static final int[] title = { 2130772045, 2130772046, 2130772047, 2130772048,
				2130772049, 2130772050 };
		public static final int[] titletop = { 2130772051, 2130772052, 2130772053, 2130772054,
				2130772055 };
	}
}
