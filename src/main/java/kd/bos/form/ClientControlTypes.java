/*
 * Names client control types as public constants whose values are lowercase strings; the class has
 * fields only and no behaviour.
 */
package kd.bos.form;

/**
 * The values are case-sensitive strings, so "Label" would not equal the constant Label's value
 * "label".
 */
public class ClientControlTypes {

    // kd.bos.form.control.InputControl
    // 也支持部分#br#的转换
    public static final String Label = "label";
    public static final String Button = "button";
    public static final String MenuButton = "menubutton"; //带下拉菜单的按钮
    public static final String FloatButton = "floatbutton"; // 悬浮按钮
    public static final String FloatMenuItem = "floatmenuitem"; //悬浮
    public static final String FloatMenuPanel = "floatmenupanel"; //悬浮
    public static final String RichTextEditor = "richtexteditor"; // 富文本控件
    public static final String FloatMenu = "floatmenu"; //悬浮

    // kd.bos.form.container.FieldContainer
    // kd.bos.form.control.AfterLableControl
    // 使用了柔性控制
    public static final String FieldContainer = "fieldcon";

    // kd.bos.form.control.Text
	public static final String Text = "text";

    // kd.bos.form.control.Date
	public static final String Date = "date";
    /**
     * Grid and AdvGrid are distinct values, as are FilterGrid and AdvFilterGrid below; each pair
     * differs only by the adv prefix.
     */
    public static final String Grid = "grid"; // kd.bos.form.control.Grid
    // EntryGrid 和实时提交时的EntryGrid都是下面这个
	public static final String AdvGrid = "advgrid";
    public static final String Html = "html";
	public static final String CardView = "cardview";
	public static final String ListCard = "listcard";
	public static final String CardRowPanel = "cardrowpanel";
	public static final String CardField = "cardfield";
	public static final String CodeEdit = "codeedit";
    /**
     * KingScriptEdit holds "codeeditor" while CodeEdit above holds "codeedit"; the two values
     * differ by only two letters.
     */
    public static final String KingScriptEdit = "codeeditor";// extends kd.bos.form.control.Control
    /**
     * Several constants from here on are typed Object although they hold strings. They cannot be
     * passed where a String is required without a cast, and comparisons with them need equals.
     */
    public static final Object WidgetGroupPanel = "widgetgrouppanel";
    public static final Object Widget = "widget";
    public static final Object WidgetContainer = "widgetcontainer";
    public static final Object ImageList = "imagelist";
    public static final Object IFrame = "iframe";
    /**
     * Declared String, unlike the Object-typed constants around it.
     */
    public static final String ClientAjax = "clientajax";// 自定义后移动端相关
    public static final Object QRCode = "qrcode";// extends kd.bos.form.control.Control
    public static final Object ListQueryPanel = "listquerypanel";// extends kd.bos.form.control.Control
    public static final Object FastSearchGridView = "fastsearchgridview";
    public static final Object SchemeFilterView = "schemefilterview";
    /**
     * FilterGridView holds "filtergridview", which is separate from FilterGrid's "filtergrid".
     */
    public static final Object FilterGridView = "filtergridview";
    public static final Object CascadeMenu = "cascademenu";
    public static final Object Icon = "icon"; // 客户端js处理时特别设计了颜色处理
    public static final Object Hyperlink = "hyperlink";
    public static final String FilterGrid = "filtergrid";
    public static final String AdvFilterGrid = "advfiltergrid";
    public static final String ProgressBar = "progressbar";
    public static final String Rate = "rate";
    public static final String Slider = "slider";
    public static final String Steps = "steps";
    public static final String Timeline = "timeline";
    public static final String SegmentedControl = "segmentedcontrol";
    /**
     * F7SelectedList and MOB_F7_SELECTED_LIST hold values that differ only by the mob prefix; the
     * second field uses a different naming style.
     */
    public static final String F7SelectedList = "f7selectedlist";         //手机端F7选择控件
    public static final String MOB_F7_SELECTED_LIST = "mobf7selectedlist";//列表过滤面板

    /**
     * Like the rest of the class, each value is the field name written in lower case.
     */
    public static final String DateSelectPanel = "dateselectpanel";   //日期选择器Panel
    public static final String UserGuidePage = "userguidepage";       //引导页面
    public static final String UserGuideItem = "userguideitem";       //引导页面具体页面
}
