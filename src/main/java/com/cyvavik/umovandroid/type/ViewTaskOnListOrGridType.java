/*
 * Integer codes 0 to 5 for how the task list is laid out. Static helpers classify a layout as
 * list, grid or banner and report whether it shows text with an image or a big image.
 */
package com.cyvavik.umovandroid.type;

public enum ViewTaskOnListOrGridType {
	LIST_LAYOUT_WITH_TEXT_AND_BIG_IMAGE(0),
	LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE(1),
	LIST_LAYOUT_WITH_ONLY_BIG_IMAGE(2),
	GRID_LAYOUT_WITH_TEXT_AND_BIG_IMAGE(3),
	GRID_LAYOUT_WITH_ONLY_BIG_IMAGE(4),
	LIST_LAYOUT_WITH_ONLY_BANNER(5);

	private int identifier;

	private ViewTaskOnListOrGridType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown codes fall back to LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE (1), not to the first
	 * constant.
	 */
	public static ViewTaskOnListOrGridType parseByIdentifier(int identifier) {
		for (ViewTaskOnListOrGridType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;
	}

	/**
	 * Returns 1 for the two grid layouts, 0 for the three list layouts and 2 for the banner. A
	 * null argument throws NullPointerException at the switch rather than reaching default.
	 */
	public static int getListOrGridLayout(ViewTaskOnListOrGridType viewTaskOnListOrGridType) {
		switch (viewTaskOnListOrGridType) {
			case GRID_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
			case GRID_LAYOUT_WITH_ONLY_BIG_IMAGE:
				return 1;
			case LIST_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
			case LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE:
			case LIST_LAYOUT_WITH_ONLY_BIG_IMAGE:
				return 0;
			case LIST_LAYOUT_WITH_ONLY_BANNER:
			default:
				return 2;
		}
	}

	/**
	 * True only for codes 0, 1 and 3, the layouts whose names include text; the image-only and
	 * banner layouts give false.
	 */
	public static boolean isLayoutWithImageAndText(ViewTaskOnListOrGridType viewTaskOnListOrGridType) {
		switch (viewTaskOnListOrGridType) {
			case LIST_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
			case LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE:
			case GRID_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * True for codes 0, 2, 3 and 4, while the small-image list (1) and the banner (5) give false,
	 * so code 0 counts as both text-and-image and big-image.
	 */
	public static boolean isLayoutWithBigImage(ViewTaskOnListOrGridType viewTaskOnListOrGridType) {
		switch (viewTaskOnListOrGridType) {
			case LIST_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
			case LIST_LAYOUT_WITH_ONLY_BIG_IMAGE:
			case GRID_LAYOUT_WITH_TEXT_AND_BIG_IMAGE:
			case GRID_LAYOUT_WITH_ONLY_BIG_IMAGE:
				return true;
			default:
				return false;
		}
	}
}
