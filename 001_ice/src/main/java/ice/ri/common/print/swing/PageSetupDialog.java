/*
 * Builds a page setup dialog whose two panels edit a cloned StormPageFormat kept in a static
 * field, and returns that copy from showDialog. The constructor loads localized strings, rebuilds
 * the unit and decoration tables, clones the format, picks a tabbed, button or tree dialog, and
 * adds the page panel before the advanced panel. Each panel fills its controls from the shared
 * format when it is built and in cancel, and writes them back in save. The panels also share the
 * owner's marginUnit and margin fields: the page panel creates the fields, and the advanced
 * panel's unit combo sets marginUnit and refills them, so the page panel must exist first.
 * refreshPageDecoration and getDecorationTitle are static helpers that work on any format that
 * uses the same decoration names.
 */
package ice.ri.common.print.swing;

import ice.pilots.html4.ThePilot;
import ice.ri.common.dialog.swing.AbstractJSettingsDialog;
import ice.ri.common.dialog.swing.AbstractJSettingsDialogPanel;
import ice.ri.common.dialog.swing.DecimalJTextField;
import ice.ri.common.dialog.swing.JDefaultSettingsDialog;
import ice.ri.common.dialog.swing.JTabbedSettingsDialog;
import ice.ri.common.dialog.swing.JTreeSettingsDialog;
import ice.ri.common.dialog.swing.WholeNumberJTextField;
import ice.ri.common.print.PrintUtilities;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;
import ice.util.unit.InchUnit;
import ice.util.unit.MmUnit;
import ice.util.unit.PointUnit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class for creating a Page Setup dialog box.
 * <P>
 *
 * This is used to set print options like paper, orientation, scale, margins and headers & footers etc.
 */

public class PageSetupDialog {

    /**
     * The working copy that both panels read and write. Because it is static, every
     * PageSetupDialog shares it, so building a second dialog replaces the copy that the first one
     * edits.
     */
    private static StormPageFormat stormPageFormat;
    /**
     * Locale for the date decoration made in addDecoration: the parent frame's locale, or the
     * default locale when no frame is given.
     */
    private static Locale locale;
    /**
     * Created by PageSettingsPanel. AdvancedPageSettingsPanel gives it a new title whenever the
     * margin unit changes, so the title always names the unit the fields are shown in.
     */
    private JPanel marginPanel;
    /**
     * Concrete dialog chosen by the constructor's layout argument; both panels are added to it and
     * it owns the OK and Cancel buttons.
     */
    private AbstractJSettingsDialog settingsDialog;
    /**
     * The margin fields live on the owner rather than on the page panel so that updateMarginUnits
     * and the advanced panel can refill them. The page panel creates all four and attaches its
     * document listener to them.
     */
    private DecimalJTextField leftMarginTextField;
    private DecimalJTextField topMarginTextField;
    private DecimalJTextField rightMarginTextField;
    private DecimalJTextField bottomMarginTextField;

    /**
     * Loaded with the default locale when the class initializes. Every constructor reloads it for
     * the parent frame's locale, and static lookups made afterwards use the newest bundle.
     */
    private static ResourceBundle messages =
        ResourceBundle.getBundle("ice.ri.common.print.resources.MessageBundlePrint");
    /**
     * Rows of internal key and localized label. Row 0 is points, row 1 millimetres and row 2
     * inches, which matches the marginUnit branches. It stays null until a constructor runs, and
     * PageSettingsPanel indexes it while it builds, so the panels need a constructed owner.
     */
    private static String[][] units = null;

    /**
     * Layout codes for the four-argument constructor. Any value other than BUTTON_LAYOUT or
     * TREE_LAYOUT gives the tabbed dialog.
     */
    public final static int TABBED_LAYOUT = 1;

    public final static int BUTTON_LAYOUT = 2;

    public final static int TREE_LAYOUT = 3;

    /**
     * Names stored on page decorations. getPreferenceElements, setPreferenceElements and
     * refreshPageDecoration recognise decorations by these strings.
     */
    public static final String DECORATION_BLANK = "blank";

    public static final String DECORATION_TITLE = "title";

    public static final String DECORATION_URL = "url";

    public static final String DECORATION_DATE_TIME = "dateTime";

    public static final String DECORATION_PAGE_NUMBER = "pageNumber";

    /**
     * Row order is an index contract. The header and footer combos list the labels in this order,
     * so blank is 0, title 1, URL 2, date and time 3 and page number 4, which are the numbers
     * addDecoration switches on. The constructor rebuilds the table with the same rows in the
     * frame's locale.
     */
    private static String[][] decorationList =
        {{DECORATION_BLANK, messages.getString("pageSetup.decoration.blank")},
         {DECORATION_TITLE, messages.getString("pageSetup.decoration.title")},
         {DECORATION_URL, messages.getString("pageSetup.decoration.url")},
         {DECORATION_DATE_TIME, messages.getString(
            "pageSetup.decoration.dateTime")},
         {DECORATION_PAGE_NUMBER, messages.getString(
            "pageSetup.decoration.pageNumber")}
    };

    /**
     * Index into units for the margin fields: 0 points, 1 millimetres, 2 inches. It starts at 0
     * and only the advanced panel's unit combo changes it. setPreferenceElements reads it to know
     * which unit the typed margins are in.
     */
    private int marginUnit = 0;

    /**
     * Filled by getViewAndAllChildren in the constructor, starting from the main viewport.
     */
    private Vector viewports;

    /**
     * Source of the URL decoration and of the frameset check that enables the frame radio buttons.
     */
    private Viewport mainViewport;

    /**
     * Source of the title decoration. The constructor sets it to the same viewport as
     * mainViewport.
     */
    private Viewport currentViewPort;


    /**
     *
     * Constructs the PageSetupDialog with the tabbed layout.
     *
     * @param parentFrame the parent Frame of dialog box
     *
     */
    public PageSetupDialog(JFrame parentFrame, Viewport viewport,
                           StormPageFormat pageFormat) {
        this(parentFrame, viewport, pageFormat, TABBED_LAYOUT);
    }

    public PageSetupDialog(JFrame parentFrame, Viewport viewport,
                           StormPageFormat pageFormat, int layout) {

        // A null parent frame falls back to the default-locale bundle here and to the default
        // locale below, so a dialog without a frame still gets its labels.
        if (parentFrame != null) {
            messages =
                    ResourceBundle.getBundle(
                            "ice.ri.common.print.resources.MessageBundlePrint",
                            parentFrame.getLocale());
        } else {
            messages =
                    ResourceBundle.getBundle(
                            "ice.ri.common.print.resources.MessageBundlePrint");
        }
        // Rebuilt on every construction so that the unit labels follow the bundle just loaded. The
        // row order must stay points, millimetres, inches because marginUnit indexes it.
        PageSetupDialog.units = new String[][] {
            {
            "points", messages.getString("pageSetup.options.units.points")}, {
            "mm", messages.getString("pageSetup.options.units.milimeters")}, {
            "inch", messages.getString("pageSetup.options.units.inches")}
        };

        // Replaces the table built at class initialization with labels from the frame's bundle.
        // The keys and their order are unchanged, so combo indices keep their meaning.
        PageSetupDialog.decorationList = new String[][]
            {{PageSetupDialog.DECORATION_BLANK, messages.getString(
                    "pageSetup.decoration.blank")},
             {PageSetupDialog.DECORATION_TITLE, messages.getString(
                    "pageSetup.decoration.title")},
             {PageSetupDialog.DECORATION_URL, messages.getString(
                    "pageSetup.decoration.url")},
             {PageSetupDialog.DECORATION_DATE_TIME, messages.getString(
                    "pageSetup.decoration.dateTime")},
             {PageSetupDialog.DECORATION_PAGE_NUMBER, messages.getString(
                    "pageSetup.decoration.pageNumber")}
        };

        // Editing a clone leaves the caller's pageFormat unchanged. The edits reach the caller
        // only through the copy that showDialog returns.
        PageSetupDialog.stormPageFormat = (StormPageFormat) pageFormat.clone();

        this.mainViewport = viewport;
        // Initial capacity 4, growing by 2 when full. getViewAndAllChildren then fills it.
        viewports = new Vector(4, 2);
        mainViewport.getViewAndAllChildren(viewports);
        currentViewPort = mainViewport;

        PageSetupDialog.locale = parentFrame != null
                ? parentFrame.getLocale() : Locale.getDefault();

            // Button and tabbed dialogs open at 450 by 450 and the tree dialog at 500 by 450.
            if (layout == PageSetupDialog.BUTTON_LAYOUT) {
                settingsDialog =
                    new JDefaultSettingsDialog(parentFrame, messages.getString(
                        "pagesetup.title"), 450, 450);
            } else if(layout == PageSetupDialog.TREE_LAYOUT){
                settingsDialog =
                    new JTreeSettingsDialog(parentFrame, messages.getString(
                        "pagesetup.title"), 500, 450);
            } else {

                settingsDialog =
                    new JTabbedSettingsDialog(parentFrame, messages.getString(
                        "pagesetup.title"), 450, 450);
            }

            settingsDialog.setButtonDisplay(AbstractJSettingsDialog.OK_CANCEL_BUTTONS);

        // Order matters here. The page panel creates owner.marginPanel and the margin fields. The
        // advanced panel's constructor then selects the saved unit, and that action event refills
        // those fields and gives the margin panel a new title. Adding the advanced panel first
        // would reach them while they are still null.
        settingsDialog.add(new PageSetupDialog.PageSettingsPanel(this,
                settingsDialog));
        settingsDialog.add(new PageSetupDialog.AdvancedPageSettingsPanel(this,
                settingsDialog));
    }

    /**
     * Shows the dialog and returns the edited page format.
     */
    public StormPageFormat showDialog() {
        // The format is returned as soon as setVisible returns. It holds new values only where a
        // panel's save has already run; otherwise it still equals the clone made in the
        // constructor.
        settingsDialog.setVisible(true);
        return PageSetupDialog.stormPageFormat;
    }

    private static String getDocumentTitle(Viewport viewport) {
        // Picks the title text by pilot type. An HTML pilot gives its document's title, the text
        // and image pilots give a localized label, and any other pilot gives an empty title.
        Pilot pilot = viewport.getPilot();
        if (pilot instanceof ThePilot) {
            return ((ThePilot) pilot).getDDocument().getTitle();
        } else if (pilot instanceof ice.pilots.text.ThePilot) {

            return messages.getString("pageSetup.decoration.textPilot");
        } else if (pilot instanceof ice.pilots.image.ThePilot) {
            return messages.getString("pageSetup.decoration.imagePilot");
        } else {

            return "";
        }
    }

    public static String getDecorationTitle(String name) {
        String decorationTitle = null;
        // Linear scan of decorationList that returns the localized label for a name, or null when
        // no key matches. The match is case-sensitive, and a null name throws NullPointerException
        // at equals.
        for (int i = 0; i < decorationList.length; i++) {
            if (name.equals(decorationList[i][0])) {
                decorationTitle = decorationList[i][1];
            }
        }
        return decorationTitle;
    }

    public static void refreshPageDecoration(Viewport viewport,
                                             StormPageFormat pageFormat) {

        // Works on the vector that getDecoration returns, and writes each replacement back with
        // set.
        Vector decorations = pageFormat.getDecoration();

        // Replaces title, URL and date-time decorations in place so that their text reflects the
        // given viewport and the current time, keeping each one's vertical and horizontal
        // alignment. Page-number, blank and unknown decorations stay as they are. The vector's
        // size never changes, so stepping j through it stays in step.
        for (int j = 0; j < decorations.size(); j++) {

            Object element = decorations.elementAt(j);
            if (element instanceof AbstractPageDecoration) {
                AbstractPageDecoration decoration = (AbstractPageDecoration)
                        element;
                if (DECORATION_TITLE.equals(decoration.getName())) {
                    decorations.set(j, new StringPageDecoration(
                            DECORATION_TITLE, getDocumentTitle(viewport),
                            decoration.getVerticalAlignment(),
                            decoration.getHorizontalAlignment()));
                } else if (DECORATION_URL.equals(decoration.getName())) {
                    // The URL text comes from the viewport passed in, not from a dialog field, so
                    // this works without a dialog instance.
                    decorations.set(j, new StringPageDecoration(
                            DECORATION_URL, viewport.getLocation(),
                            decoration.getVerticalAlignment(),
                            decoration.getHorizontalAlignment()));
                } else if (DECORATION_DATE_TIME.equals(decoration.getName())) {

                    // This formatter uses the JVM default locale. The pattern gives abbreviated
                    // weekday, day, abbreviated month, four-digit year, and a 12-hour time with an
                    // AM/PM marker.
                    Format formatter = new SimpleDateFormat(
                            "EEE, d MMM yyyy hh:mm:ss a");

                    decorations.set(j, new StringPageDecoration(
                            DECORATION_DATE_TIME, formatter.format(new Date()),
                            decoration.getVerticalAlignment(),
                            decoration.getHorizontalAlignment()));
                }

            }
        }

    }

    private void updateMarginUnits() {
        // Fills the four margin fields from the working format in the current unit, rounded to two
        // decimals: a converted value of 17.6389 shows as "17.64". A marginUnit outside 0 to 2
        // leaves the fields as they are. Once the panel's document listener is attached, each
        // setText here marks the page panel changed.
        if (marginUnit == 0) {
            // One unit object is reused for all four margins: setPoints loads the stored margin
            // and getUnits reads it back in this branch's unit. Math.round(100 x) / 100.0 keeps
            // two decimals and the double's string form becomes the text, so a value of 36 shows
            // as "36.0" and 0.5 as "0.5", not "0.50".
            PointUnit unit = new PointUnit();
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_LEFT));
            this.leftMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_TOP));
            this.topMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_RIGHT));
            this.rightMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_BOTTOM));
            this.bottomMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
        } else if (marginUnit == 1) {
            // Same steps with MmUnit for marginUnit 1.
            MmUnit unit = new MmUnit();
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_LEFT));
            this.leftMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_TOP));
            this.topMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_RIGHT));
            this.rightMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_BOTTOM));
            this.bottomMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
        } else if (marginUnit == 2) {
            // Same steps with InchUnit for marginUnit 2.
            InchUnit unit = new InchUnit();
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_LEFT));
            this.leftMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_TOP));
            this.topMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_RIGHT));
            this.rightMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
            unit.setPoints(stormPageFormat.getMargin(StormPageFormat.MARGIN_BOTTOM));
            this.bottomMarginTextField.setText(
                    (Math.round(100.0 * unit.getUnits()) / 100.0) + "");
        }
    }

    /**
     * Page tab: paper size, orientation, scale, margins, the six header and footer slots, and the
     * header and footer font. It is also the document listener for the margin and scale fields, so
     * typing in them or deleting from them marks the tab changed.
     */
    public static class PageSettingsPanel
            extends AbstractJSettingsDialogPanel
            implements DocumentListener {

        /**
         * One object shared by every addGB call; each call overwrites only the grid position and
         * span.
         */
        private GridBagConstraints constraints;
        private JComboBox paperSizesComboBox;
        private JCheckBox shrinkToFitCheckBox;
        private WholeNumberJTextField scaleFactorTextField;
        private JRadioButton portraitRadioButton;
        private JRadioButton landscapeRadioButton;
        private JComboBox leftHeaderComboBox;
        private JComboBox middleHeaderComboBox;
        private JComboBox rightHeaderComboBox;
        private JComboBox leftFooterComboBox;
        private JComboBox middleFooterComboBox;
        private JComboBox rightFooterComboBox;

        private String[] fontList;
        private JComboBox fontComboBox;
        private String[] fontSizeList;
        private JComboBox fontSizeComboBox;
        private final PageSetupDialog owner;


        public PageSettingsPanel(PageSetupDialog owner,
                                  AbstractJSettingsDialog dialog) {
            super(PageSetupDialog.messages.getString("pageSetup.settings"),
                  dialog);
            this.owner = owner;
            // Only these sizes can be chosen. A stored header or footer font size outside the list
            // leaves the size combo on its current entry, which is 4 on a new combo, and a later
            // save writes that entry.
            this.fontSizeList = new String[] {"4", "6", "8", "10", "12", "14"};
            setGui();
        }

        private void setGui() {

            // Grid plan: paper on row 0 across three columns; orientation at column 0 and scale at
            // column 2 of row 1; margins on row 2; headers and footers on row 3; and a filler on
            // row 4 that alone gets weighty, so any extra height goes below the controls.
            GridBagLayout layout = new GridBagLayout();
            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0d;
            constraints.insets = new Insets(2, 2, 2, 2);
            setLayout(layout);

            // Paper size
            JPanel paperPanel = new JPanel(new BorderLayout());
            JLabel paperLabel = new JLabel(
                    "  " + PageSetupDialog.messages.getString(
                            "pageSetup.paperSize") + " ");
            paperLabel.setMaximumSize(paperLabel.getPreferredSize());
            // The entries come from StormPageFormat.PAPER_DISPLAY_NAMES, so a combo index is the
            // same page size index that findPageSize returns and setPageSize takes.
            paperSizesComboBox = new JComboBox(StormPageFormat.
                    PAPER_DISPLAY_NAMES);
            paperSizesComboBox.setMaximumSize(paperSizesComboBox.
                    getPreferredSize());
            Box paperHorizontalBox = Box.createHorizontalBox();
            paperHorizontalBox.add(paperLabel);
            paperHorizontalBox.add(paperSizesComboBox);

            Box paperVerticalBox = Box.createVerticalBox();
            paperVerticalBox.add(paperHorizontalBox);
            paperPanel.add(paperVerticalBox, BorderLayout.WEST);

            addGB(paperPanel, 0, 0, 3, 1);

            // Orientation
            portraitRadioButton = new JRadioButton(PageSetupDialog.messages.
                                                   getString(
                                                           "pageSetup.orientation.portrait"));
            portraitRadioButton.setMaximumSize(portraitRadioButton.
                                               getPreferredSize());
            landscapeRadioButton = new JRadioButton(PageSetupDialog.messages.
                    getString("pageSetup.orientation.landscape"));
            landscapeRadioButton.setMaximumSize(landscapeRadioButton.
                                                getPreferredSize());
            // The group makes the two buttons exclusive. getPreferenceElements always selects one
            // of them.
            ButtonGroup orientationGroup = new ButtonGroup();
            orientationGroup.add(portraitRadioButton);
            orientationGroup.add(landscapeRadioButton);

            JPanel orientationPanel = new JPanel(new GridLayout(2, 1,
                    0, 0));
            orientationPanel.setBorder(new TitledBorder(PageSetupDialog.
                    messages.getString("pageSetup.orientation")));
            orientationPanel.add(portraitRadioButton);
            orientationPanel.add(landscapeRadioButton);
            addGB(orientationPanel, 0, 1, 1, 1);

            // Scaling
            shrinkToFitCheckBox = new JCheckBox(PageSetupDialog.messages.
                                                getString(
                                                        "pageSetup.scale.shrinkToFit"));
            shrinkToFitCheckBox.setMaximumSize(shrinkToFitCheckBox.
                                               getPreferredSize());
            // Holds the scale as a whole percentage. It is disabled while shrink to fit is on.
            scaleFactorTextField = new WholeNumberJTextField(100, 3, 3);
            scaleFactorTextField.setMaximumSize(new Dimension(8,
                    scaleFactorTextField.
                    getPreferredSize().height));

            JLabel scaleLabel = new JLabel(
                    "  " + PageSetupDialog.messages.getString(
                            "pageSetup.scale.scale") + " ");
            JLabel percentLabel = new JLabel(
                    " " +
                    PageSetupDialog.messages.getString(
                            "pageSetup.scale.percent"));

            JPanel scalePanel = new JPanel(new BorderLayout());

            Box scaleHorizontalBox = Box.createHorizontalBox();
            scaleHorizontalBox.add(scaleLabel);
            scaleHorizontalBox.add(scaleFactorTextField);
            scaleHorizontalBox.add(percentLabel);
            scaleHorizontalBox.add(Box.createHorizontalGlue());

            Box scaleHorizontalBox2 = Box.createHorizontalBox();
            scaleHorizontalBox2.add(shrinkToFitCheckBox);
            scaleHorizontalBox2.add(Box.createHorizontalGlue());

            Box scaleVerticalBox = Box.createVerticalBox();
            scaleVerticalBox.add(scaleHorizontalBox);
            scaleVerticalBox.add(scaleHorizontalBox2);

            scalePanel.add(scaleVerticalBox, BorderLayout.WEST);
            scalePanel.setBorder(new TitledBorder(PageSetupDialog.messages.
                    getString("pageSetup.scale")));

            addGB(scalePanel, 2, 1, 1, 1);

            // Margins
            owner.marginPanel = new JPanel();
            // The title names the current unit. marginUnit is still 0 at this point, so it reads
            // points until the advanced panel selects the saved unit and replaces the title.
            owner.marginPanel.setBorder(new TitledBorder(PageSetupDialog.
                    messages.getString("pageSetup.margins") + " (" +
                    PageSetupDialog.units[owner.marginUnit][1] + ")"));

            // The 0.0 each field starts with is overwritten by updateMarginUnits when
            // getPreferenceElements runs later in setGui.
            owner.leftMarginTextField = new DecimalJTextField(0.0, 6, 6);
            owner.leftMarginTextField.setMaximumSize(owner.leftMarginTextField.
                    getPreferredSize());
            owner.topMarginTextField = new DecimalJTextField(0.0, 6, 6);
            owner.topMarginTextField.setMaximumSize(owner.topMarginTextField.
                                                    getPreferredSize());
            owner.rightMarginTextField = new DecimalJTextField(0.0, 6, 6);
            owner.rightMarginTextField.setMaximumSize(owner.
                    rightMarginTextField.
                    getPreferredSize());
            owner.bottomMarginTextField = new DecimalJTextField(0.0, 6, 6);
            owner.bottomMarginTextField.setMaximumSize(owner.
                    bottomMarginTextField.
                    getPreferredSize());

            JLabel topMarginLabel = new JLabel(
                    PageSetupDialog.messages.getString("pageSetup.margins.top")
                    + "  ");
            topMarginLabel.setMaximumSize(topMarginLabel.getPreferredSize());
            JLabel leftMarginLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.margins.left")
                    + "  ");
            leftMarginLabel.setMaximumSize(leftMarginLabel.getPreferredSize());
            JLabel rightMarginLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.margins.right") +
                    "  ");
            rightMarginLabel.setMaximumSize(rightMarginLabel.getPreferredSize());
            JLabel bottomMarginLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.margins.bottom")
                    + "  ", SwingConstants.LEFT);
            bottomMarginLabel.setMaximumSize(bottomMarginLabel.
                                             getPreferredSize());

            // The margin block holds two label and field column pairs: top above left on one side
            // and bottom above right on the other, 120 pixels apart, with 5-pixel gaps between the
            // rows.
            int spacer = 5;
            Box marginVeticalBox1 = Box.createVerticalBox();
            marginVeticalBox1.add(topMarginLabel);
            marginVeticalBox1.add(Box.createVerticalStrut(spacer));
            marginVeticalBox1.add(leftMarginLabel);

            Box marginVeticalBox3 = Box.createVerticalBox();
            marginVeticalBox3.add(owner.topMarginTextField);
            marginVeticalBox3.add(Box.createVerticalStrut(spacer));
            marginVeticalBox3.add(owner.leftMarginTextField);

            Box marginVeticalBox2 = Box.createVerticalBox();
            marginVeticalBox2.add(bottomMarginLabel);
            marginVeticalBox2.add(Box.createVerticalStrut(spacer));
            marginVeticalBox2.add(rightMarginLabel);

            Box marginVeticalBox4 = Box.createVerticalBox();
            marginVeticalBox4.add(owner.bottomMarginTextField);
            marginVeticalBox4.add(Box.createVerticalStrut(spacer));
            marginVeticalBox4.add(owner.rightMarginTextField);

            Box marginHorizontalBox = Box.createHorizontalBox();
            marginHorizontalBox.add(marginVeticalBox1);
            marginHorizontalBox.add(marginVeticalBox3);
            marginHorizontalBox.add(Box.createHorizontalStrut(120));
            marginHorizontalBox.add(marginVeticalBox2);
            marginHorizontalBox.add(marginVeticalBox4);

            owner.marginPanel.add(marginHorizontalBox, BorderLayout.CENTER);

            addGB(owner.marginPanel, 0, 2, 3, 1);

            // Headers & Footers
            JPanel decorationPanel = new JPanel(new BorderLayout());
            decorationPanel.setBorder(new TitledBorder(PageSetupDialog.
                    messages.getString(
                            "pageSetup.headerFooters")));

            // The array has room for the five decorationList rows and keeps their order, so every
            // header and footer combo index equals a decorationList index.
            String[] pageDecorations = new String[5];
            for (int i = 0;
                         i < PageSetupDialog.decorationList.length; i++) {
                pageDecorations[i] = PageSetupDialog.decorationList[i][1];
            }

            // All six combos are built from the same label array and start at index 0, blank.
            leftHeaderComboBox = new JComboBox(pageDecorations);
            leftHeaderComboBox.setMaximumSize(leftHeaderComboBox.
                                              getPreferredSize());
            middleHeaderComboBox = new JComboBox(pageDecorations);
            middleHeaderComboBox.setMaximumSize(middleHeaderComboBox.
                                                getPreferredSize());
            rightHeaderComboBox = new JComboBox(pageDecorations);
            rightHeaderComboBox.setMaximumSize(rightHeaderComboBox.
                                               getPreferredSize());
            leftFooterComboBox = new JComboBox(pageDecorations);
            leftFooterComboBox.setMaximumSize(leftFooterComboBox.
                                              getPreferredSize());
            middleFooterComboBox = new JComboBox(pageDecorations);
            middleFooterComboBox.setMaximumSize(middleFooterComboBox.
                                                getPreferredSize());
            rightFooterComboBox = new JComboBox(pageDecorations);
            rightFooterComboBox.setMaximumSize(rightFooterComboBox.
                                               getPreferredSize());

            // The font choices are the installed family names. getPreferenceElements matches the
            // stored font's name against them.
            this.fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getAvailableFontFamilyNames();
            this.fontComboBox = new JComboBox(this.fontList);
            this.fontComboBox.setMaximumSize(this.fontComboBox.
                    getPreferredSize());

            this.fontSizeComboBox = new JComboBox(this.fontSizeList);
            this.fontSizeComboBox.setMaximumSize(this.fontSizeComboBox.
                    getPreferredSize());

            JLabel leftLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.headerFooters.left") + " ");
            leftLabel.setMaximumSize(leftLabel.getPreferredSize());
            JLabel centerLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.headerFooters.center") + " ");
            centerLabel.setMaximumSize(centerLabel.getPreferredSize());
            JLabel rightLabel = new JLabel(
                    PageSetupDialog.messages.getString(
                            "pageSetup.headerFooters.right") + " ");
            rightLabel.setMaximumSize(rightLabel.getPreferredSize());

            JLabel fontLabel = new JLabel(
                    "   " + PageSetupDialog.messages.getString(
                            "pageSetup.headerFooters.font"));
            fontLabel.setMaximumSize(fontLabel.getPreferredSize());

            // The spacer drops to 1 pixel for the tight header, label and footer stacks.
            spacer = 1;
            Box decoartionVeticalBox1 = Box.createVerticalBox();
            decoartionVeticalBox1.add(leftHeaderComboBox);
            decoartionVeticalBox1.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox1.add(leftLabel);
            decoartionVeticalBox1.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox1.add(leftFooterComboBox);

            Box decoartionVeticalBox2 = Box.createVerticalBox();
            decoartionVeticalBox2.add(middleHeaderComboBox);
            decoartionVeticalBox2.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox2.add(centerLabel);
            decoartionVeticalBox2.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox2.add(middleFooterComboBox);

            Box decoartionVeticalBox3 = Box.createVerticalBox();
            decoartionVeticalBox3.add(rightHeaderComboBox);
            decoartionVeticalBox3.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox3.add(rightLabel);
            decoartionVeticalBox3.add(Box.createVerticalStrut(spacer));
            decoartionVeticalBox3.add(rightFooterComboBox);

            Box decorationHorizontalBox = Box.createHorizontalBox();
            decorationHorizontalBox.add(decoartionVeticalBox1);
            decorationHorizontalBox.add(Box.createHorizontalStrut(20));
            decorationHorizontalBox.add(decoartionVeticalBox2);
            decorationHorizontalBox.add(Box.createHorizontalStrut(20));
            decorationHorizontalBox.add(decoartionVeticalBox3);

            Box fontHorizontalBox = Box.createHorizontalBox();
            fontHorizontalBox.add(fontLabel);
            fontHorizontalBox.add(Box.createHorizontalStrut(3));
            fontHorizontalBox.add(this.fontComboBox);
            fontHorizontalBox.add(Box.createHorizontalStrut(3));
            fontHorizontalBox.add(this.fontSizeComboBox);

            fontHorizontalBox.add(Box.createHorizontalGlue());

            // The font row sits above the three slot columns, with 10 pixels between them.
            Box decorationVerticalBox = Box.createVerticalBox();
            decorationVerticalBox.add(fontHorizontalBox);
            decorationVerticalBox.add(Box.createVerticalStrut(10));
            decorationVerticalBox.add(decorationHorizontalBox);
            decorationVerticalBox.add(Box.createVerticalStrut(5));

            decorationPanel.add(decorationVerticalBox, BorderLayout.CENTER);
            addGB(decorationPanel, 0, 3, 3, 1);

            // weighty is set only at this point, so only the filler row stretches vertically.
            constraints.weighty = 1.0;
            JPanel fillerPanel = new JPanel();
            addGB(fillerPanel, 0, 4, 3, 1);

            // Controls are filled before any listener is attached, so loading the stored values
            // does not mark the tab changed. Moving this call below the listener registrations
            // would mark it changed, because setText and setSelectedIndex fire events.
            getPreferenceElements();

            // Margin and scale text changes mark the tab changed through removeUpdate and
            // insertUpdate. setText counts too, which is why the advanced panel's unit change also
            // flags this tab.
            owner.leftMarginTextField.getDocument().addDocumentListener(this);
            owner.rightMarginTextField.getDocument().addDocumentListener(this);
            owner.topMarginTextField.getDocument().addDocumentListener(this);
            owner.bottomMarginTextField.getDocument().addDocumentListener(this);

            scaleFactorTextField.getDocument().addDocumentListener(this);

            // Every other control reports through actionPerformed, and any such event marks the
            // tab changed.
            shrinkToFitCheckBox.addActionListener(this);
            paperSizesComboBox.addActionListener(this);
            portraitRadioButton.addActionListener(this);
            landscapeRadioButton.addActionListener(this);
            leftHeaderComboBox.addActionListener(this);
            middleHeaderComboBox.addActionListener(this);
            rightHeaderComboBox.addActionListener(this);
            leftFooterComboBox.addActionListener(this);
            middleFooterComboBox.addActionListener(this);
            rightFooterComboBox.addActionListener(this);
            this.fontComboBox.addActionListener(this);
            this.fontSizeComboBox.addActionListener(this);

        }

        /**
         * Attribute changes do not alter the text that save parses, so they are ignored.
         */
        public void changedUpdate(DocumentEvent documentEvent) {
        }

        public void removeUpdate(DocumentEvent documentEvent) {
            setHasChanged(true);
        }

        public void insertUpdate(DocumentEvent documentEvent) {
            setHasChanged(true);
        }

        /**
         * Loads every control from the shared format. It runs once while the tab is built and
         * again from cancel.
         */
        private void getPreferenceElements() {

            // Page width and height are truncated to int before findPageSize looks them up, so a
            // 595.3 by 841.9 page is searched as 595 by 841.
            int index = StormPageFormat.findPageSize(new Dimension(
                    (int) stormPageFormat.getPageWidth(),
                    (int) stormPageFormat.getPageHeight()));

            paperSizesComboBox.setSelectedIndex(index);
            // Shrink to fit disables the scale field, but the stored scale is still written into
            // it below.
            if (stormPageFormat.isScaleToFitEnabled()) {
                scaleFactorTextField.setEnabled(false);
                shrinkToFitCheckBox.setSelected(true);
            } else {
                scaleFactorTextField.setEnabled(true);
                shrinkToFitCheckBox.setSelected(false);
            }

            // The scale is stored as a fraction and shown as a truncated percentage: 1.0 shows as
            // 100 and 0.999 as 99.
            scaleFactorTextField.setValue((int)
                                      (stormPageFormat.getScale() * 100.0));

            // Any orientation other than PORTRAIT, reverse landscape included, selects the
            // landscape button.
            if (stormPageFormat.getOrientation() == PageFormat.PORTRAIT) {
                portraitRadioButton.setSelected(true);
            } else {
                landscapeRadioButton.setSelected(true);
            }

            // Refills the margin fields in the owner's current unit, which is 0 (points) the first
            // time this runs.
            owner.updateMarginUnits();

            // Compares the stored font's name with the family names. When nothing matches, the
            // combo keeps its current selection.
            for (int i = 0;
                         i < this.fontList.length; i++) {
                if (this.fontList[i].equals(stormPageFormat.getHeaderFooterFont().
                                            getName())) {
                    this.fontComboBox.setSelectedIndex(i);
                    break;
                }
            }
            // The size is compared as text, so a size of 10 matches the entry "10".
            for (int i = 0;
                         i < this.fontSizeList.length; i++) {
                if (this.fontSizeList[i].equals(
                        stormPageFormat.getHeaderFooterFont().
                        getSize() + "")) {
                    this.fontSizeComboBox.setSelectedIndex(i);
                    break;
                }
            }

            // Each decoration goes to one of six combos by vertical TOP or BOTTOM and horizontal
            // LEFT, CENTER or RIGHT. Other alignments are skipped, two decorations in one slot
            // leave the later one selected, and a slot with no decoration keeps its current
            // selection.
            Enumeration decorations = stormPageFormat.getDecoration().elements();

            while (decorations.hasMoreElements()) {

                Object element = decorations.nextElement();
                if (element instanceof AbstractPageDecoration) {
                    AbstractPageDecoration decoration = (
                            AbstractPageDecoration)element;
                    if (decoration.getVerticalAlignment() ==
                        AbstractPageDecoration.TOP) {

                        if (decoration.getHorizontalAlignment() ==
                            AbstractPageDecoration.LEFT) {

                            // selectDecorationComboBoxIndex turns the name into a combo index, and
                            // unknown names show as blank.
                            leftHeaderComboBox.setSelectedIndex(
                                    selectDecorationComboBoxIndex(decoration.getName()));
                        } else {
                            if (decoration.getHorizontalAlignment() ==
                                AbstractPageDecoration.CENTER) {
                                middleHeaderComboBox.setSelectedIndex(
                                        selectDecorationComboBoxIndex(decoration.getName()));
                            } else {
                                if (decoration.getHorizontalAlignment() ==
                                    AbstractPageDecoration.RIGHT) {
                                    rightHeaderComboBox.setSelectedIndex(
                                            selectDecorationComboBoxIndex(decoration.getName()));
                                }
                            }

                        }
                    } else {
                        if (decoration.getVerticalAlignment() ==
                            AbstractPageDecoration.BOTTOM) {
                            if (decoration.getHorizontalAlignment() ==
                                AbstractPageDecoration.LEFT) {
                                leftFooterComboBox.setSelectedIndex(
                                        selectDecorationComboBoxIndex(decoration.getName()));
                            } else {
                                if (decoration.getHorizontalAlignment() ==
                                    AbstractPageDecoration.CENTER) {
                                    middleFooterComboBox.setSelectedIndex(
                                            selectDecorationComboBoxIndex(decoration.getName()));
                                } else {
                                    if (decoration.getHorizontalAlignment() ==
                                        AbstractPageDecoration.RIGHT) {
                                        rightFooterComboBox.setSelectedIndex(
                                                selectDecorationComboBoxIndex(decoration.getName()));
                                    }
                                }

                            }
                        }
                    }
                }
            }

        }

        /**
         * Finds decorationName's row in decorationList, ignoring case; that row number is also the
         * combo index. When nothing matches, including a null name since equalsIgnoreCase(null) is
         * false, the result is 0, the blank entry.
         */
        private int selectDecorationComboBoxIndex(String decorationName) {
            int index = 0;
            for (int i = 0;
                         i < PageSetupDialog.decorationList.length; i++) {

                if (PageSetupDialog.decorationList[i][0].equalsIgnoreCase(
                        decorationName)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Writes every control into the shared format; save calls it.
         */
        private void setPreferenceElements() {
            // The orientation is reset to portrait before setPageSize and set to landscape only
            // after it, so the page size is always applied while the format is in portrait.
            stormPageFormat.setOrientation(PageFormat.PORTRAIT);

            stormPageFormat.setPageSize(paperSizesComboBox.getSelectedIndex());

            if (landscapeRadioButton.isSelected()) {
                stormPageFormat.setOrientation(PageFormat.LANDSCAPE);
            }

            // With shrink to fit on, the stored scale is left alone. Otherwise the text is parsed
            // as a percentage, so 150 gives 1.5; text that does not parse, such as an empty field,
            // leaves the previous scale.
            if (shrinkToFitCheckBox.isSelected()) {
                stormPageFormat.setScaleToFitEnabled(true);
            } else {
                stormPageFormat.setScaleToFitEnabled(false);
                try {
                    double percent = Double.parseDouble(
                            this.scaleFactorTextField.
                            getText());

                    stormPageFormat.setScale(percent / 100.0);
                } catch (NumberFormatException e) {
                }
            }

            // The four margins are parsed in the order left, right, top, bottom inside one try, in
            // the unit that marginUnit names. A value that fails to parse stops the rest: with an
            // empty top field, left and right are saved while top and bottom keep their old
            // values. A marginUnit outside 0 to 2 saves no margins.
            try {
                double margin;
                if (owner.marginUnit == 0) {

                    margin = Double.parseDouble(
                            owner.leftMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new PointUnit(margin), StormPageFormat.MARGIN_LEFT);

                    margin = Double.parseDouble(
                            owner.rightMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new PointUnit(margin), StormPageFormat.MARGIN_RIGHT);

                    margin = Double.parseDouble(owner.topMarginTextField.
                                           getText());
                    stormPageFormat.setMargin(new PointUnit(margin), StormPageFormat.MARGIN_TOP);

                    margin = Double.parseDouble(
                            owner.bottomMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new PointUnit(margin), StormPageFormat.MARGIN_BOTTOM);
                } else if (owner.marginUnit == 1) {
                    margin = Double.parseDouble(
                            owner.leftMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new MmUnit(margin), StormPageFormat.MARGIN_LEFT);

                    margin = Double.parseDouble(
                            owner.rightMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new MmUnit(margin), StormPageFormat.MARGIN_RIGHT);

                    margin = Double.parseDouble(owner.topMarginTextField.
                                           getText());
                    stormPageFormat.setMargin(new MmUnit(margin), StormPageFormat.MARGIN_TOP);

                    margin = Double.parseDouble(
                            owner.bottomMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new MmUnit(margin), StormPageFormat.MARGIN_BOTTOM);

                } else if (owner.marginUnit == 2) {
                    margin = Double.parseDouble(
                            owner.leftMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new InchUnit(margin), StormPageFormat.MARGIN_LEFT);

                    margin = Double.parseDouble(
                            owner.rightMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new InchUnit(margin), StormPageFormat.MARGIN_RIGHT);

                    margin = Double.parseDouble(owner.topMarginTextField.
                                           getText());
                    stormPageFormat.setMargin(new InchUnit(margin), StormPageFormat.MARGIN_TOP);

                    margin = Double.parseDouble(
                            owner.bottomMarginTextField.
                            getText());
                    stormPageFormat.setMargin(new InchUnit(margin), StormPageFormat.MARGIN_BOTTOM);
                }


            } catch (NumberFormatException e) {
            }

            // Builds a plain font from the chosen family and size, so any style the previous
            // header and footer font had is dropped. The size text comes from the fixed list, so
            // it parses.
            stormPageFormat.setHeaderFooterFont(new Font(this.fontList[this.
                    fontComboBox.
                    getSelectedIndex()], Font.PLAIN,
                    Integer.parseInt(this.
                                      fontSizeList[this.fontSizeComboBox.
                                      getSelectedIndex()])));

            Vector decorations = stormPageFormat.getDecoration();

            // Drop the decorations managed by this dialog before adding the selected ones
            for (int j = 0; j < decorations.size(); j++) {

                // Only AbstractPageDecoration entries are checked. Entries whose name matches no
                // decorationList key (ignoring case), and entries of other types, stay in the
                // vector.
                Object element = decorations.elementAt(j);
                if (element instanceof AbstractPageDecoration) {
                    AbstractPageDecoration decoration = (
                            AbstractPageDecoration)
                            element;
                    for (int i = 0;
                                 i < PageSetupDialog.decorationList.length; i++) {
                        if (PageSetupDialog.decorationList[i][0].
                            equalsIgnoreCase(decoration.getName())) {
                            decorations.removeElementAt(j);
                            // Removing shifts later elements down one place. Stepping j back
                            // re-examines the element now at j, so adjacent matches are all
                            // removed.
                            j--;
                            break;
                        }
                    }
                }
            }

            // Adds the six slots in a fixed order, headers first and then footers, each left,
            // centre, right. Blank slots add nothing, so the vector ends up holding only the
            // chosen decorations plus any it already held that are not managed here.
            addDecoration(AbstractPageDecoration.TOP,
                          AbstractPageDecoration.LEFT, leftHeaderComboBox.getSelectedIndex());
            addDecoration(AbstractPageDecoration.TOP,
                          AbstractPageDecoration.CENTER, middleHeaderComboBox.getSelectedIndex());
            addDecoration(AbstractPageDecoration.TOP,
                          AbstractPageDecoration.RIGHT, rightHeaderComboBox.getSelectedIndex());

            addDecoration(AbstractPageDecoration.BOTTOM,
                          AbstractPageDecoration.LEFT, leftFooterComboBox.getSelectedIndex());
            addDecoration(AbstractPageDecoration.BOTTOM,
                          AbstractPageDecoration.CENTER, middleFooterComboBox.getSelectedIndex());
            addDecoration(AbstractPageDecoration.BOTTOM,
                          AbstractPageDecoration.RIGHT, rightFooterComboBox.getSelectedIndex());
        }

        /**
         * Maps a combo index to a new decoration at the given alignment: 1 is the current
         * viewport's title, 2 the main viewport's URL, 3 the date and time, and 4 the page number.
         * Index 0 (blank) and any other index add nothing.
         */
        private void addDecoration(int vert, int hor, int index) {
            if (index == 1) {
                stormPageFormat.addDecoration(new StringPageDecoration(
                        DECORATION_TITLE,
                        getDocumentTitle(owner.
                                         currentViewPort),
                        vert, hor));
            } else if (index == 2) {
                stormPageFormat.addDecoration(new StringPageDecoration(
                        DECORATION_URL,
                        owner.mainViewport.getLocation(),
                        vert, hor));
            } else if (index == 3) {

                // The time is taken when save runs and formatted with the dialog's locale.
                // refreshPageDecoration can later replace this text with a newer time.
                Format formatter = new SimpleDateFormat(
                        "EEE, d MMM yyyy hh:mm:ss a", locale);

                stormPageFormat.addDecoration(new StringPageDecoration(
                        DECORATION_DATE_TIME, formatter.format(new Date()),
                        vert, hor));
            } else if (index == 4) {
                // This decoration is given only its name and alignment; it produces its own text.
                stormPageFormat.addDecoration(new PageNumberPageDecoration(
                        DECORATION_PAGE_NUMBER, vert, hor));
            }
        }

        /**
         * Writes the panel's settings into the page format.
         */
        public boolean save() {
            // Writes the controls into the format, then clears the changed flag. This method
            // always returns false.
            setPreferenceElements();
            setHasChanged(false);
            return false;
        }

        /**
         * Restores the panel's controls from the page format.
         */
        public boolean cancel() {
            // Only reloads the controls; the format is not modified and the changed flag is not
            // reset.
            getPreferenceElements();
            return false;
        }

        /**
         * The shrink-to-fit box also switches the scale field's enabled state to match. Every
         * action source marks the tab changed.
         */
        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == shrinkToFitCheckBox) {
                if (shrinkToFitCheckBox.isSelected()) {
                    scaleFactorTextField.setEnabled(false);
                    setHasChanged(true);
                } else {
                    scaleFactorTextField.setEnabled(true);
                    setHasChanged(true);
                }
            } else {
                setHasChanged(true);
            }
        }

        /**
         * Every call shares one constraints object, so settings such as weighty carry over to
         * later calls.
         */
        private void addGB(Component component, int x, int y, int gridWidth,
                           int gridHeight) {
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.gridwidth = gridWidth;
            constraints.gridheight = gridHeight;
            // GridBagLayout keeps its own copy of the constraints when a component is added, so
            // later edits to the shared object do not move components already placed.
            add(component, constraints);
        }

    }

    /**
     * Advanced tab: background printing, margin unit, HTML smart paging and how framesets print.
     * Its unit combo drives the owner's marginUnit, which the page tab's margin fields and margin
     * parsing depend on.
     */
    public static class AdvancedPageSettingsPanel
            extends AbstractJSettingsDialogPanel {

        private GridBagConstraints constraints;
        private JCheckBox printBackgroundCheckBox;
        private JComboBox unitsComboBox;
        private JCheckBox smartPagingOnCheckBox;
        private JRadioButton allFramesRadioButton;
        private JRadioButton asLaidOutRadioButton;

        private final PageSetupDialog owner;

        public AdvancedPageSettingsPanel(PageSetupDialog owner,
                                          AbstractJSettingsDialog dialog) {
            super(PageSetupDialog.messages.getString("pageSetup.advanced"),
                  dialog);
            this.owner = owner;
            setGui();
        }

        private void setGui() {
            // Options
            GridBagLayout layout = new GridBagLayout();
            // Rows 0, 2, 3 and 4 are used. GridBagLayout gives the unused row 1 no height, and the
            // filler in row 4 takes all extra height.
            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0d;
            constraints.insets = new Insets(2, 2, 2, 2);
            setLayout(layout);

            printBackgroundCheckBox = new JCheckBox(PageSetupDialog.messages.
                    getString(
                            "pageSetup.options.printBackground"));
            printBackgroundCheckBox.setMaximumSize(printBackgroundCheckBox.
                    getPreferredSize());

            unitsComboBox = new JComboBox();

            // The combo entries follow the order of units, so the selected index is a valid
            // marginUnit value.
            for (int i = 0; i < PageSetupDialog.units.length; i++) {
                unitsComboBox.addItem(PageSetupDialog.units[i][1]);
            }
            // Registering this listener before getPreferenceElements runs is what makes the saved
            // unit take effect. Selecting it there fires actionPerformed, which sets
            // owner.marginUnit and rewrites the margin fields and their title in that unit.
            unitsComboBox.addActionListener(this);
            unitsComboBox.setMaximumSize(unitsComboBox.getPreferredSize());

            JLabel unitsLabel = new JLabel(
                    " " + PageSetupDialog.messages.getString(
                            "pageSetup.options.units") + " ");
            unitsLabel.setMaximumSize(unitsLabel.getPreferredSize());

            JPanel optionsPanel = new JPanel(new BorderLayout());
            optionsPanel.setAlignmentX(0.0f);
            optionsPanel.setBorder(new TitledBorder(PageSetupDialog.messages.
                    getString(
                            "pageSetup.options")));

            Box hBox1 = Box.createHorizontalBox();
            hBox1.add(printBackgroundCheckBox);

            Box hBox2 = Box.createHorizontalBox();
            hBox2.add(unitsLabel);
            hBox2.add(Box.createHorizontalStrut(10));
            hBox2.add(unitsComboBox);
            hBox2.add(Box.createHorizontalGlue());

            Box vBox = Box.createVerticalBox();
            vBox.add(hBox1);
            vBox.add(hBox2);

            optionsPanel.add(vBox, BorderLayout.WEST);

            addGB(optionsPanel, 0, 0, 1, 1);

            smartPagingOnCheckBox = new JCheckBox(PageSetupDialog.messages.
                    getString(
                            "pageSetup.smartbreaks"));

            // A one-cell grid so that the single check box fills the titled panel.
            JPanel pagingPanel = new JPanel(new GridLayout(1, 1, 0, 0));
            pagingPanel.setBorder(new TitledBorder(PageSetupDialog.messages.
                    getString(
                            "pageSetup.htmlPaging")));
            pagingPanel.add(smartPagingOnCheckBox);
            addGB(pagingPanel, 0, 2, 1, 1);

            allFramesRadioButton = new JRadioButton(PageSetupDialog.
                    messages.
                    getString("pageSetup.frames.allFrames"));

            allFramesRadioButton.setMaximumSize(
                    allFramesRadioButton
                    .getPreferredSize());

            asLaidOutRadioButton = new JRadioButton(PageSetupDialog.
                    messages.
                    getString("pageSetup.frames.asLaidOut"));

            asLaidOutRadioButton.setMaximumSize(
                    asLaidOutRadioButton
                    .getPreferredSize());

            // The group makes the two frame buttons exclusive. Until one is selected, neither is,
            // and save then treats that as all frames.
            ButtonGroup framesGroup = new ButtonGroup();
            framesGroup.add(allFramesRadioButton);
            framesGroup.add(asLaidOutRadioButton);

            JPanel framesPanel = new JPanel(new BorderLayout());
            framesPanel.setAlignmentX(0.0f);

            framesPanel.setBorder(new TitledBorder(" " +
                    PageSetupDialog.messages.
                    getString("pageSetup.frames") + " "));

            Box hBox3 = Box.createHorizontalBox();
            hBox3.add(allFramesRadioButton);
            hBox3.add(Box.createHorizontalGlue());

            Box hBox4 = Box.createHorizontalBox();
            hBox4.add(asLaidOutRadioButton);
            hBox4.add(Box.createHorizontalGlue());

            Box vBox1 = Box.createVerticalBox();
            vBox1.add(hBox4);
            vBox1.add(hBox3);

            framesPanel.add(vBox1, BorderLayout.WEST);

            addGB(framesPanel, 0, 3, 1, 1);

            constraints.weighty = 1.0;
            JPanel fillerPanel = new JPanel();
            addGB(fillerPanel, 0, 4, 1, 1);

            // Runs after the unit combo's listener is registered, so the unit load reaches
            // owner.marginUnit.
            getPreferenceElements();

            // These listeners attach after getPreferenceElements, so loading the other controls
            // does not mark the tab changed; the unit combo, registered earlier, does fire during
            // that load.
            printBackgroundCheckBox.addActionListener(this);
            unitsComboBox.addActionListener(this);
            smartPagingOnCheckBox.addActionListener(this);
            allFramesRadioButton.addActionListener(this);
            asLaidOutRadioButton.addActionListener(this);
        }

        /**
         * Loads the controls from the shared format. It runs while the tab is built and again from
         * cancel.
         */
        public void getPreferenceElements() {
            if (stormPageFormat.isBackgroundVisible()) {
                printBackgroundCheckBox.setSelected(true);
            } else {
                printBackgroundCheckBox.setSelected(false);
            }

            // The stored unit must be 0, 1 or 2 to match the rows of units; JComboBox rejects an
            // index past the last entry with IllegalArgumentException. Selecting it fires
            // actionPerformed, which sets marginUnit and refills the margin fields.
            unitsComboBox.setSelectedIndex(stormPageFormat.
                                           getPageSetupDialogUnit());

            if (stormPageFormat.isHtmlSmartPagingEnabled()) {
                smartPagingOnCheckBox.setSelected(true);
            } else {
                smartPagingOnCheckBox.setSelected(false);
            }

            // The frame options are enabled only when the main viewport shows a frameset. Their
            // stored value is still loaded and saved when they are disabled.
            if (PrintUtilities.isFrameset(owner.mainViewport)) {
                allFramesRadioButton.setEnabled(true);
                asLaidOutRadioButton.setEnabled(true);
            } else {
                allFramesRadioButton.setEnabled(false);
                asLaidOutRadioButton.setEnabled(false);
            }

            // Frame print format 3 selects "as laid out" and 1 selects "all frames". Any other
            // value leaves both buttons as they were.
            if (stormPageFormat.getFramePrintFormat() == 3) {
                asLaidOutRadioButton.setSelected(true);
            } else {
                if (stormPageFormat.getFramePrintFormat() == 1) {
                    allFramesRadioButton.setSelected(true);
                }
            }
        }

        /**
         * Writes the controls into the shared format; save calls it.
         */
        public synchronized void setPreferenceElements() {

            if (printBackgroundCheckBox.isSelected()) {
                stormPageFormat.setBackgroundVisible(true);
            } else {
                stormPageFormat.setBackgroundVisible(false);
            }

            // Any state other than "as laid out", including neither button selected, saves format
            // 1.
            if (asLaidOutRadioButton.isSelected()) {
                stormPageFormat.setFramePrintFormat(3);
            } else {
                stormPageFormat.setFramePrintFormat(1);
            }

            // Storing the unit index lets the next dialog built on this format open its margins in
            // the same unit.
            stormPageFormat.setPageSetupDialogUnit(unitsComboBox.
                    getSelectedIndex());

            if (smartPagingOnCheckBox.isSelected()) {
                stormPageFormat.setHtmlSmartPaging(true);
            } else {
                stormPageFormat.setHtmlSmartPaging(false);
            }

        }

        /**
         * Writes the panel's settings into the page format.
         */
        public boolean save() {
            // Writes the controls into the format, then clears the changed flag. This method
            // always returns false.
            setPreferenceElements();
            setHasChanged(false);
            return false;
        }

        /**
         * Restores the panel's controls from the page format.
         */
        public boolean cancel() {
            // Only reloads the controls. Reselecting the stored unit fires actionPerformed, which
            // refills the margin fields from the format.
            getPreferenceElements();
            return false;
        }

        /**
         * Changing the unit sets marginUnit, refills the margin fields from the format's stored
         * margins in the new unit, and gives the margin panel a new title. Margin text that was
         * typed but not yet saved is replaced by the stored value. Every source marks the tab
         * changed.
         */
        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == unitsComboBox) {
                owner.marginUnit = unitsComboBox.getSelectedIndex();
                owner.updateMarginUnits();
                // The margin panel's title is rebuilt from the same units row that now drives
                // parsing, so the label and the field contents always name the same unit.
                owner.marginPanel.setBorder(new TitledBorder(PageSetupDialog.
                        messages.getString("pageSetup.margins") + " (" +
                        PageSetupDialog.units[owner.marginUnit][1] + ")"));

                setHasChanged(true);
            } else {
                setHasChanged(true);
            }

        }

        /**
         * As on the page tab, every call shares one constraints object.
         */
        private void addGB(Component component, int x, int y, int gridWidth,
                           int gridHeight) {
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.gridwidth = gridWidth;
            constraints.gridheight = gridHeight;
            // As on the page tab, the layout keeps its own copy of the constraints, so the weighty
            // set before the filler affects only the filler.
            add(component, constraints);
        }

    }
}
