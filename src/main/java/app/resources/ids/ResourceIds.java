/*
 * Holds two kinds of fixed data with no behaviour: int constants whose values are positions, and
 * int arrays of opaque numeric identifiers. Each constant's name is an array name, an underscore
 * and a number equal to the constant's value. Wherever an array with that prefix is declared here,
 * the value is below its length, so layoutAttrs_37 picks layoutAttrs[37]. Nothing in the class
 * ties a constant to its array beyond the shared prefix. All state is static and set at class
 * initialization, and no method reads or writes it.
 */
package app.resources.ids;

/**
 * Final and made only of static members, so everything is reached through the class name, as in
 * ResourceIds.layoutAttrs_0. Every int field is a static final set from a literal, which makes it
 * a compile-time constant that Java copies into the callers' compiled code. A changed value here
 * only reaches other classes once they are recompiled.
 */
public final class ResourceIds {

  /**
   * Constants of different groups are interleaved rather than grouped, so look one up by name, not
   * by its place in the listing; declaration order has no effect because every initializer is a
   * literal. Constants from different groups can share a number, as textAppearanceAttrs_5 and
   * spinnerAttrs_5 both hold 5, so the compiler cannot catch a constant used with the wrong array.
   */
  public static final int textAppearanceAttrs_5 = 5;
  public static final int spinnerAttrs_0 = 0;
  public static final int dialogAttrs_2 = 2;
  public static final int fontAttrs_6 = 6;
  public static final int motionAttrs_15 = 15;
  public static final int textAppearanceAttrs_6 = 6;
  public static final int spinnerAttrs_1 = 1;
  /**
   * sliderAttrs2 positions start here at 1; positions 0 and 5 of that array, holding 16843277 and
   * 2130969368, have no constant.
   */
  public static final int sliderAttrs2_1 = 1;
  public static final int dialogAttrs_3 = 3;
  public static final int fontAttrs_7 = 7;
  public static final int motionAttrs_16 = 16;
  public static final int textAppearanceAttrs_7 = 7;
  public static final int spinnerAttrs_2 = 2;
  public static final int sliderAttrs2_2 = 2;
  public static final int dialogAttrs_4 = 4;
  public static final int fontAttrs_8 = 8;
  public static final int motionAttrs_17 = 17;
  public static final int textAppearanceAttrs_8 = 8;
  public static final int spinnerAttrs_3 = 3;
  public static final int sliderAttrs2_3 = 3;
  public static final int dialogAttrs_5 = 5;
  public static final int fontAttrs_9 = 9;
  public static final int motionAttrs_18 = 18;
  public static final int textAppearanceAttrs_9 = 9;
  public static final int spinnerAttrs_4 = 4;
  public static final int sliderAttrs2_4 = 4;
  public static final int dialogAttrs_6 = 6;
  public static final int fontAttrs_10 = 10;
  public static final int motionAttrs_19 = 19;
  public static final int textAppearanceAttrs_10 = 10;
  public static final int spinnerAttrs_5 = 5;
  /**
   * Jumps from sliderAttrs2_4 to sliderAttrs2_6, leaving position 5 unnamed; suffix and value
   * still move together, so a name ending in _6 must hold 6.
   */
  public static final int sliderAttrs2_6 = 6;
  public static final int dialogAttrs_7 = 7;
  public static final int fontAttrs_11 = 11;
  public static final int motionAttrs_20 = 20;
  public static final int textAppearanceAttrs_11 = 11;
  public static final int spinnerAttrs_6 = 6;
  public static final int sliderAttrs2_7 = 7;
  public static final int dialogAttrs_8 = 8;
  public static final int fontAttrs_12 = 12;
  public static final int motionAttrs_21 = 21;
  public static final int sliderAttrs2_8 = 8;
  public static final int dialogAttrs_9 = 9;
  public static final int fontAttrs_13 = 13;
  public static final int motionAttrs_22 = 22;
  /**
   * The only constant for imageAttrs, which has thirteen entries; it selects imageAttrs[3], the
   * value 2130968732.
   */
  public static final int imageAttrs_3 = 3;
  public static final int buttonAttrs_0 = 0;
  public static final int sliderAttrs2_9 = 9;
  public static final int dialogAttrs_10 = 10;
  public static final int fontAttrs_14 = 14;
  public static final int motionAttrs_23 = 23;
  public static final int buttonAttrs_1 = 1;
  public static final int dialogAttrs_11 = 11;
  public static final int fontAttrs_15 = 15;
  public static final int motionAttrs_24 = 24;
  /**
   * layoutAttrs constants cover positions 0 to 37 and 39 to 41 of a 42-entry array; position 38,
   * holding 2130969523, has no constant.
   */
  public static final int layoutAttrs_0 = 0;
  public static final int textInputAttrs_0 = 0;
  public static final int dialogAttrs_12 = 12;
  public static final int fontAttrs_16 = 16;
  public static final int motionAttrs_25 = 25;
  public static final int layoutAttrs_1 = 1;
  public static final int checkBoxAttrs_0 = 0;
  public static final int textInputAttrs_1 = 1;
  public static final int dialogAttrs_13 = 13;
  public static final int fontAttrs_17 = 17;
  public static final int motionAttrs_26 = 26;
  public static final int layoutAttrs_2 = 2;
  public static final int checkBoxAttrs_1 = 1;
  public static final int textInputAttrs_2 = 2;
  public static final int dialogAttrs_14 = 14;
  public static final int fontAttrs_18 = 18;
  public static final int motionAttrs_27 = 27;
  public static final int layoutAttrs_3 = 3;
  public static final int checkBoxAttrs_2 = 2;
  public static final int textInputAttrs_3 = 3;
  public static final int dialogAttrs_15 = 15;
  public static final int fontAttrs_19 = 19;
  public static final int motionAttrs_28 = 28;
  public static final int layoutAttrs_4 = 4;
  public static final int textInputAttrs_4 = 4;
  public static final int dialogAttrs_16 = 16;
  public static final int fontAttrs_20 = 20;
  public static final int motionAttrs_29 = 29;
  public static final int layoutAttrs_5 = 5;
  public static final int cardViewAttrs_0 = 0;
  public static final int textInputAttrs_5 = 5;
  public static final int dialogAttrs_17 = 17;
  public static final int fontAttrs_21 = 21;
  public static final int motionAttrs_30 = 30;
  public static final int layoutAttrs_6 = 6;
  public static final int cardViewAttrs_1 = 1;
  public static final int textInputAttrs_6 = 6;
  public static final int dialogAttrs_18 = 18;
  public static final int fontAttrs_22 = 22;
  public static final int motionAttrs_31 = 31;
  public static final int layoutAttrs_7 = 7;
  public static final int textInputAttrs_7 = 7;
  public static final int dialogAttrs_19 = 19;
  public static final int fontAttrs_23 = 23;
  public static final int motionAttrs_32 = 32;
  public static final int layoutAttrs_8 = 8;
  /**
   * chipAttrs has one entry, so 0 is its only valid position; that entry equals cardViewAttrs[0],
   * 2130968680, yet the two arrays are separate objects.
   */
  public static final int chipAttrs_0 = 0;
  public static final int textInputAttrs_8 = 8;
  public static final int dialogAttrs_20 = 20;
  public static final int fontAttrs_24 = 24;
  public static final int motionAttrs_33 = 33;
  public static final int layoutAttrs_9 = 9;
  public static final int textInputAttrs_9 = 9;
  public static final int fontAttrs_25 = 25;
  public static final int motionAttrs_34 = 34;
  public static final int layoutAttrs_10 = 10;
  public static final int dividerAttrs_0 = 0;
  public static final int badgeAttrs_0 = 0;
  public static final int motionAttrs_35 = 35;
  public static final int layoutAttrs_11 = 11;
  public static final int dividerAttrs_1 = 1;
  public static final int navigationAttrs_0 = 0;
  public static final int expandableAttrs_0 = 0;
  public static final int motionAttrs_36 = 36;
  public static final int layoutAttrs_12 = 12;
  public static final int navigationAttrs_1 = 1;
  public static final int rippleAttrs_0 = 0;
  public static final int expandableAttrs_1 = 1;
  public static final int motionAttrs_37 = 37;
  public static final int layoutAttrs_13 = 13;
  public static final int progressAttrs_0 = 0;
  public static final int navigationAttrs_2 = 2;
  public static final int expandableAttrs_2 = 2;
  public static final int motionAttrs_38 = 38;
  public static final int layoutAttrs_14 = 14;
  public static final int progressAttrs_1 = 1;
  public static final int navigationAttrs_3 = 3;
  public static final int stateListAttrs_0 = 0;
  public static final int expandableAttrs_3 = 3;
  public static final int motionAttrs_39 = 39;
  public static final int layoutAttrs_15 = 15;
  public static final int progressAttrs_2 = 2;
  public static final int navigationAttrs_4 = 4;
  public static final int expandableAttrs_4 = 4;
  public static final int motionAttrs_40 = 40;
  public static final int layoutAttrs_16 = 16;
  public static final int navigationAttrs_5 = 5;
  public static final int shapeAttrs_0 = 0;
  public static final int expandableAttrs_5 = 5;
  public static final int motionAttrs_41 = 41;
  public static final int sliderAttrs_0 = 0;
  public static final int layoutAttrs_17 = 17;
  public static final int searchViewAttrs_0 = 0;
  public static final int navigationAttrs_6 = 6;
  public static final int shapeAttrs_1 = 1;
  public static final int expandableAttrs_6 = 6;
  public static final int motionAttrs_42 = 42;
  public static final int sliderAttrs_1 = 1;
  public static final int layoutAttrs_18 = 18;
  /**
   * navigationAttrs constants go from 6 straight to 10; positions 7, 8 and 9 of the 12-entry
   * array, holding 2130969520, 2130969523 and 2130969562, are not named.
   */
  public static final int navigationAttrs_10 = 10;
  public static final int shapeAttrs_2 = 2;
  public static final int expandableAttrs_7 = 7;
  public static final int motionAttrs_43 = 43;
  public static final int sliderAttrs_2 = 2;
  public static final int layoutAttrs_19 = 19;
  public static final int tabLayoutAttrs_0 = 0;
  public static final int navigationAttrs_11 = 11;
  public static final int shapeAttrs_3 = 3;
  public static final int expandableAttrs_8 = 8;
  public static final int motionAttrs_44 = 44;
  public static final int sliderAttrs_3 = 3;
  public static final int layoutAttrs_20 = 20;
  public static final int tabLayoutAttrs_1 = 1;
  public static final int shapeAttrs_4 = 4;
  public static final int expandableAttrs_9 = 9;
  public static final int motionAttrs_45 = 45;
  public static final int sliderAttrs_4 = 4;
  public static final int layoutAttrs_21 = 21;
  public static final int tabLayoutAttrs_2 = 2;
  public static final int bottomSheetAttrs_0 = 0;
  public static final int shapeAttrs_5 = 5;
  public static final int expandableAttrs_10 = 10;
  public static final int motionAttrs_46 = 46;
  public static final int sliderAttrs_5 = 5;
  public static final int layoutAttrs_22 = 22;
  public static final int tabLayoutAttrs_3 = 3;
  public static final int bottomSheetAttrs_1 = 1;
  public static final int shapeAttrs_6 = 6;
  /**
   * No expandableAttrs_11 or expandableAttrs_13 is declared, so the sixteen-entry array is named
   * at 0 to 10, 12 and 14, while positions 11, 13 and 15 stay unnamed.
   */
  public static final int expandableAttrs_12 = 12;
  public static final int motionAttrs_47 = 47;
  public static final int sliderAttrs_6 = 6;
  public static final int layoutAttrs_23 = 23;
  public static final int tabLayoutAttrs_4 = 4;
  public static final int shapeAttrs_7 = 7;
  public static final int expandableAttrs_14 = 14;
  public static final int motionAttrs_48 = 48;
  public static final int sliderAttrs_7 = 7;
  public static final int layoutAttrs_24 = 24;
  public static final int tabLayoutAttrs_5 = 5;
  public static final int bottomSheetBehaviorAttrs_0 = 0;
  public static final int shapeAttrs_8 = 8;
  public static final int motionAttrs_49 = 49;
  public static final int layoutAttrs_25 = 25;
  public static final int tabLayoutAttrs_6 = 6;
  public static final int bottomSheetBehaviorAttrs_1 = 1;
  public static final int shapeAttrs_9 = 9;
  public static final int tooltipAttrs_0 = 0;
  public static final int motionAttrs_50 = 50;
  public static final int switchAttrs_0 = 0;
  public static final int layoutAttrs_26 = 26;
  public static final int tabLayoutAttrs_7 = 7;
  public static final int motionAttrs_51 = 51;
  public static final int switchAttrs_1 = 1;
  public static final int layoutAttrs_27 = 27;
  public static final int tabLayoutAttrs_8 = 8;
  public static final int fabAttrs_0 = 0;
  public static final int materialAttrs_0 = 0;
  /**
   * motionAttrs constants resume here at 0 even though motionAttrs_15 through motionAttrs_52
   * appear earlier. Together they cover 0 to 52, then 55 to 62, of the 63-entry array.
   */
  public static final int motionAttrs_0 = 0;
  public static final int motionAttrs_52 = 52;
  public static final int layoutAttrs_28 = 28;
  public static final int tabLayoutAttrs_9 = 9;
  public static final int fabAttrs_1 = 1;
  public static final int materialAttrs_1 = 1;
  public static final int motionAttrs_1 = 1;
  /**
   * Skips 53 and 54; in motionAttrs those positions hold 2130969520 and 2130969523, the same two
   * values that make up fabAttrs.
   */
  public static final int motionAttrs_55 = 55;
  public static final int toolbarAttrs_0 = 0;
  public static final int layoutAttrs_29 = 29;
  public static final int tabLayoutAttrs_10 = 10;
  public static final int materialAttrs_2 = 2;
  public static final int motionAttrs_2 = 2;
  public static final int motionAttrs_56 = 56;
  public static final int toolbarAttrs_1 = 1;
  public static final int layoutAttrs_30 = 30;
  public static final int tabLayoutAttrs_11 = 11;
  public static final int snackbarAttrs_0 = 0;
  public static final int materialAttrs_3 = 3;
  public static final int motionAttrs_3 = 3;
  public static final int motionAttrs_57 = 57;
  public static final int toolbarAttrs_2 = 2;
  public static final int layoutAttrs_31 = 31;
  public static final int tabLayoutAttrs_12 = 12;
  public static final int snackbarAttrs_1 = 1;
  public static final int materialAttrs_4 = 4;
  public static final int motionAttrs_4 = 4;
  public static final int motionAttrs_58 = 58;
  public static final int toolbarAttrs_3 = 3;
  public static final int layoutAttrs_32 = 32;
  public static final int tabLayoutAttrs_13 = 13;
  public static final int snackbarAttrs_2 = 2;
  public static final int materialAttrs_5 = 5;
  public static final int motionAttrs_5 = 5;
  public static final int motionAttrs_59 = 59;
  public static final int toolbarAttrs_4 = 4;
  public static final int layoutAttrs_33 = 33;
  public static final int tabLayoutAttrs_14 = 14;
  public static final int materialAttrs_6 = 6;
  public static final int motionAttrs_6 = 6;
  public static final int motionAttrs_60 = 60;
  public static final int toolbarAttrs_5 = 5;
  public static final int layoutAttrs_34 = 34;
  public static final int tabLayoutAttrs_15 = 15;
  public static final int appBarAttrs_0 = 0;
  public static final int materialAttrs_7 = 7;
  public static final int motionAttrs_7 = 7;
  public static final int motionAttrs_61 = 61;
  public static final int toolbarAttrs_6 = 6;
  public static final int layoutAttrs_35 = 35;
  public static final int tabLayoutAttrs_16 = 16;
  public static final int appBarAttrs_1 = 1;
  public static final int motionAttrs_8 = 8;
  public static final int motionAttrs_62 = 62;
  public static final int layoutAttrs_36 = 36;
  /**
   * tabLayoutAttrs jumps from 16 to 19. Positions 17 and 18 of the 21-entry array hold 2130969520
   * and 2130969523 and have no constant, while 19 and 20 hold 2130969568 and 2130969569.
   */
  public static final int tabLayoutAttrs_19 = 19;
  public static final int appBarAttrs_2 = 2;
  /**
   * fontAttrs constants run without a gap from 0 to 25, split between this part of the listing and
   * the earlier one, with each suffix again equal to its value.
   */
  public static final int fontAttrs_0 = 0;
  public static final int motionAttrs_9 = 9;
  public static final int textAppearanceAttrs_0 = 0;
  public static final int layoutAttrs_37 = 37;
  public static final int tabLayoutAttrs_20 = 20;
  public static final int fontAttrs_1 = 1;
  public static final int motionAttrs_10 = 10;
  public static final int timePickerAttrs_0 = 0;
  public static final int textAppearanceAttrs_1 = 1;
  /**
   * layoutAttrs_39 follows layoutAttrs_37 with no 38; the highest, layoutAttrs_41, selects the
   * last of the 42 entries, 2130969666.
   */
  public static final int layoutAttrs_39 = 39;
  public static final int carouselAttrs_0 = 0;
  public static final int fontAttrs_2 = 2;
  public static final int motionAttrs_11 = 11;
  public static final int timePickerAttrs_1 = 1;
  public static final int textAppearanceAttrs_2 = 2;
  public static final int layoutAttrs_40 = 40;
  public static final int menuAttrs_0 = 0;
  public static final int fontAttrs_3 = 3;
  public static final int motionAttrs_12 = 12;
  public static final int timePickerAttrs_2 = 2;
  public static final int textAppearanceAttrs_3 = 3;
  public static final int layoutAttrs_41 = 41;
  public static final int menuAttrs_1 = 1;
  /**
   * dialogAttrs constants cover 0 to 20; the array has 23 entries, and its last two, at 21 and 22,
   * are the 2130969520 and 2130969523 pair.
   */
  public static final int dialogAttrs_0 = 0;
  public static final int fontAttrs_4 = 4;
  public static final int motionAttrs_13 = 13;
  public static final int textAppearanceAttrs_4 = 4;
  public static final int menuAttrs_2 = 2;
  public static final int dialogAttrs_1 = 1;
  public static final int fontAttrs_5 = 5;
  public static final int motionAttrs_14 = 14;

  /**
   * Each array below lists its values in ascending order, and each index constant points at one
   * fixed slot. Inserting, removing or reordering an entry shifts every later position, so the
   * constants for those slots would select different values unless renumbered with it.
   * sliderAttrs, eight entries all named by sliderAttrs_0 to sliderAttrs_7, is distinct from
   * sliderAttrs2.
   */
  public static final int[] sliderAttrs = {
    16842964, 16843919, 16844096, 2130968970, 2130968992, 2130969257, 2130969258, 2130969566
  };

  /**
   * Two entries, both named by switchAttrs_0 and switchAttrs_1.
   */
  public static final int[] switchAttrs = {
    2130969254, 2130969255
  };

  /**
   * Seven entries, named at every position from 0 to 6 by the toolbarAttrs_ constants.
   */
  public static final int[] toolbarAttrs = {
    2130968663, 2130968673, 2130968675, 2130969074, 2130969332, 2130969369, 2130969742
  };

  /**
   * Thirteen entries; textAppearanceAttrs_0 to textAppearanceAttrs_11 name all but the last,
   * 2130969523 at position 12.
   */
  public static final int[] textAppearanceAttrs = {
    16843840, 2130968671, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968688,
    2130968689, 2130968690, 2130969052, 2130969520, 2130969523
  };

  public static final int[] imageAttrs = {
    16843071, 16843072, 2130968731, 2130968732, 2130968733, 2130968735, 2130968736, 2130968737,
    2130968839, 2130968840, 2130968842, 2130968843, 2130968845
  };

  /**
   * Positions only make sense inside their own array: 2130969520 sits at 37 here, at 17 in
   * tabLayoutAttrs and at 0 in fabAttrs. layoutAttrs_6 selects 16843237 here, but used with
   * tabLayoutAttrs it would select 2130968671, since 16843237 sits at 5 there. Used with the
   * two-entry fabAttrs, layoutAttrs_37 would throw ArrayIndexOutOfBoundsException.
   */
  public static final int[] layoutAttrs = {
    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968743, 2130968744,
    2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756,
    2130968757, 2130968758, 2130968759, 2130968760, 2130968765, 2130968766, 2130968767, 2130968769,
    2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968983,
    2130969065, 2130969077, 2130969081, 2130969470, 2130969520, 2130969523, 2130969533, 2130969662,
    2130969666
  };

  /**
   * spinnerAttrs and menuAttrs share 2130969518 and 2130969540, at positions 4 and 6 here but 1
   * and 2 in menuAttrs; all seven positions here are named.
   */
  public static final int[] spinnerAttrs = {
    2130968742, 2130968761, 2130968762, 2130968763, 2130969518, 2130969539, 2130969540
  };

  public static final int[] buttonAttrs = {
    2130968778, 2130968781
  };

  /**
   * checkBoxAttrs[1] is 2130969324, the single entry of badgeAttrs, so checkBoxAttrs_1 and
   * badgeAttrs_0 pick the same number from different arrays.
   */
  public static final int[] checkBoxAttrs = {
    2130968779, 2130969324, 2130969519
  };

  public static final int[] cardViewAttrs = {
    2130968680, 2130968681
  };

  public static final int[] chipAttrs = {
    2130968680
  };

  public static final int[] dividerAttrs = {
    2130969162, 2130969262
  };

  public static final int[] progressAttrs = {
    16843017, 16843264, 2130969049
  };

  public static final int[] searchViewAttrs = {
    16843296
  };

  /**
   * Positions 1 to 4 here hold the same four values as textInputAttrs positions 0 to 3, shifted by
   * one.
   */
  public static final int[] tabLayoutAttrs = {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968671, 2130968672, 2130968855,
    2130968970, 2130969076, 2130969078, 2130969079, 2130969080, 2130969082, 2130969083, 2130969470,
    2130969520, 2130969523, 2130969568, 2130969569
  };

  public static final int[] menuAttrs = {
    2130968741, 2130969518, 2130969540
  };

  /**
   * Separate from sliderAttrs, with different contents and length, 10 versus 8; the sliderAttrs2_
   * constants, which start at 1 and skip 5, index this array.
   */
  public static final int[] sliderAttrs2 = {
    16843277, 2130968891, 2130968892, 2130968893, 2130968894, 2130969368, 2130969458, 2130969765,
    2130969766, 2130969767
  };

  /**
   * All ten positions are named, textInputAttrs_0 through textInputAttrs_9.
   */
  public static final int[] textInputAttrs = {
    16843191, 16843192, 16843193, 16843194, 2130969144, 2130969155, 2130969156, 2130969163,
    2130969164, 2130969168
  };

  public static final int[] navigationAttrs = {
    16843237, 2130968734, 2130968743, 2130968745, 2130968746, 2130968747, 2130969470, 2130969520,
    2130969523, 2130969562, 2130969568, 2130969569
  };

  /**
   * bottomSheetAttrs and bottomSheetBehaviorAttrs hold the same two values in the same order, but
   * each array initializer creates its own array. They are distinct objects, so == between them is
   * false; java.util.Arrays.equals compares their contents.
   */
  public static final int[] bottomSheetAttrs = {
    2130968721, 2130969739
  };

  public static final int[] bottomSheetBehaviorAttrs = {
    2130968721, 2130969739
  };

  /**
   * Holds only 2130969520 and 2130969523. The same pair also appears, in the same order, at 11–12
   * of textAppearanceAttrs, 37–38 of layoutAttrs, 17–18 of tabLayoutAttrs, 7–8 of navigationAttrs,
   * 21–22 of dialogAttrs and 53–54 of motionAttrs.
   */
  public static final int[] fabAttrs = {
    2130969520, 2130969523
  };

  public static final int[] snackbarAttrs = {
    16843958, 16844159, 2130969261
  };

  /**
   * appBarAttrs differs from snackbarAttrs only at position 0; positions 1 and 2 hold 16844159 and
   * 2130969261 in both.
   */
  public static final int[] appBarAttrs = {
    16842804, 16844159, 2130969261
  };

  public static final int[] carouselAttrs = {
    2130969364
  };

  public static final int[] dialogAttrs = {
    16842964, 16842973, 16843039, 2130968970, 2130969056, 2130969142, 2130969146, 2130969148,
    2130969149, 2130969150, 2130969151, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
    2130969160, 2130969161, 2130969165, 2130969168, 2130969340, 2130969520, 2130969523
  };

  /**
   * Like rippleAttrs, stateListAttrs, tooltipAttrs, searchViewAttrs and carouselAttrs, a
   * single-entry array. Only index 0 is valid, and any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] badgeAttrs = {
    2130969324
  };

  public static final int[] rippleAttrs = {
    2130969139
  };

  public static final int[] stateListAttrs = {
    2130968687
  };

  public static final int[] shapeAttrs = {
    2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968856, 2130968857, 2130968858,
    2130968859, 2130968860
  };

  /**
   * Eight entries, every position from 0 to 7 named by a materialAttrs_ constant.
   */
  public static final int[] materialAttrs = {
    16843039, 2130968611, 2130968637, 2130968668, 2130968671, 2130968672, 2130968970, 2130969330
  };

  /**
   * Twenty-six entries with no index constant anywhere in the class. Its values climb by one from
   * 2130969595 to 2130969621, stepping over 2130969618, so only a literal index or a search
   * reaches a given entry.
   */
  public static final int[] randomAttrs = {
    2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602,
    2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610,
    2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969619,
    2130969620, 2130969621
  };

  /**
   * Positions 0 and 3 hold 16842901 and 16842904, which sit at positions 1 and 2 of layoutAttrs,
   * another case of equal values at different positions.
   */
  public static final int[] expandableAttrs = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130969039, 2130969047, 2130969636, 2130969665
  };

  public static final int[] tooltipAttrs = {
    2130969663
  };

  /**
   * The longest array, 63 entries, of which the motionAttrs_ constants name 61. For example,
   * motionAttrs_55 selects 2130969554, the value right after the unnamed pair at 53 and 54.
   */
  public static final int[] motionAttrs = {
    16842766, 16842906, 16843088, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701,
    2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968861, 2130968862,
    2130968863, 2130968864, 2130968865, 2130968866, 2130968975, 2130968976, 2130968977, 2130968978,
    2130968979, 2130968980, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989,
    2130968990, 2130968993, 2130969059, 2130969060, 2130969061, 2130969062, 2130969068, 2130969069,
    2130969070, 2130969071, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969440,
    2130969441, 2130969442, 2130969448, 2130969449, 2130969450, 2130969520, 2130969523, 2130969554,
    2130969555, 2130969556, 2130969557, 2130969558, 2130969576, 2130969577, 2130969578
  };

  /**
   * Three entries, all named; position 0 holds 16842804, which also opens layoutAttrs and
   * appBarAttrs.
   */
  public static final int[] timePickerAttrs = {
    16842804, 2130968981, 2130968982
  };
}
