/*
 * Defines a flat set of public string constants whose values serve as property keys for controls,
 * forms and client actions, plus two int values for the eye-type key. Nothing is computed; callers
 * read the constants directly, and no instance is needed. Most values are short lowercase codes,
 * but some are spelled-out camel-case words. Several values repeat under different constant names,
 * so two names can address the same entry in one map. Two members near the end are not final.
 */
package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

/**
 * The class has only static members, and its only constructor is the compiler-supplied public one,
 * so an instance carries no state of its own.
 */
@SdkPublic
public class ClientProperties {
	/**
	 * Each value is an exact, case-sensitive string: pid and the other lowercase keys differ from
	 * any capitalized form, and changing a value makes a new key rather than an alias.
	 */
	public static final String Id = "id";
	public static final String ParentId = "pid";
	public static final String Text = "text";
	public static final String Caption = "caption";
	public static final String Type = "type";
	public static final String CardType = "cardtype";
	public static final String Item = "item";
	public static final String Editor = "editor";
	public static final String Items = "items";
	public static final String Menus = "menus";
	public static final String SearchItems = "searchitems";
	public static final String Children = "children";
	public static final String Cols = "cols";
	public static final String Top = "top";
	/**
	 * text-align is the only value here that contains a hyphen; the rest are single tokens in
	 * lowercase or camel case.
	 */
	public static final String TextAlign = "text-align";
	/**
	 * lDir and tDir keep an uppercase D, so the same letters in all lowercase would be a different
	 * key.
	 */
	public static final String LabelDirection = "lDir";
	public static final String TextDirection = "tDir";
	public static final String IsFixed = "isFixed";
	public static final String IsFixedRight = "isFixedRight";
	public static final String ValueAreaStyle = "vas";
	public static final String ZIndex = "zIndex";
	/**
	 * Size keys mix the one-letter codes h and w with spelled-out bounds such as maxheight and
	 * minwidth, so the length of a constant's name says nothing about its value.
	 */
	public static final String Height = "h";
	public static final String MaxHeight = "maxheight"; 
	public static final String MinHeight = "minheight";
	public static final String Width = "w";
	public static final String MaxWidth = "maxwidth";
	public static final String MinWidth = "minwidth";
	public static final String LabelWidth = "lw";
	public static final String FontSize = "fs";
	public static final String FontWeight = "fw"; 
	public static final String ForeColor = "fc";
	public static final String BackColor = "bc";
	public static final String TitleBackColor = "tbc";
	/**
	 * Border, Margin, Padding, Color and Style below are one-letter keys; Padding's p is the same
	 * string as Params further down.
	 */
	public static final String Border = "b";
	public static final String Margin = "m";
	public static final String Padding = "p";
	public static final String Color = "c";
	public static final String Radius = "rd";
	public static final String Collapsible = "collapsible";
	public static final String DefaultCollapse = "defaultcollapse";
	public static final String GroupCollapsible = "groupcollapsible";
	public static final String GroupDefaultCollapse = "groupdefaultcollapse";
	/**
	 * CollapsibleFields uses the short code cf, while the other collapse keys around it are
	 * spelled out in full.
	 */
	public static final String CollapsibleFields = "cf";
	public static final String Collapse = "collapse";
	public static final String Clickable = "clickable";
	public static final String ShowBtn = "showbtn";
	public static final String ShowCopyButton = "scb";
	public static final String SuppressCopy = "scp";
	public static final String Shadow = "shadow";
	public static final String Style = "s";
	/**
	 * Visble keeps its name as written, and vi is the string a map is keyed on.
	 */
	public static final String Visble = "vi";
	public static final String ShowDevices = "sds";
	public static final String CustomProperties = "cprop";
	public static final String LazyLoad = "lazyload";
	/**
	 * Lock, Key and Value are the single letters l, k and v, and Row follows as r; in one map each
	 * letter can hold only one entry.
	 */
	public static final String Lock = "l";
	public static final String Key = "k";
	public static final String Value = "v";
	public static final String Row = "r";
	public static final String ParentRow = "pr";
	public static final String RowHeight = "rh";
	public static final String MaxRowHeight = "mrh";
	public static final String AutoRowHeight = "arh";
	/**
	 * Both name and value spell chexkbox, so a respelled value would be a distinct key.
	 */
	public static final String ShowSelChexkbox = "selchexkbox";
	public static final String ShowHeaderCheckBox = "headerCheckbox";
	public static final String SelectType = "selectType";
	public static final String Sum = "sum";
	public static final String HeadHeight = "hh";
	public static final String FullLine = "fullLine";
	public static final String ShowGridConfig = "showGridConfig";
	public static final String HtmlContent = "hc";
	public static final String FileType = "fileType";
	public static final String CommitValidate = "cv";
	/**
	 * TAKE_CERT is named in upper case unlike its neighbours, but its value is the plain
	 * two-letter tc.
	 */
	public static final String TAKE_CERT = "tc";
	public static final String ClientActions = "acts";
	public static final String ClientFrontActions = "facts";
	public static final String ClientFormVariable = "formvar";
	public static final String ExecuteActions = "executeActions";
	/**
	 * Params has the same value p as Padding, so the two constants compare equal and cannot be
	 * told apart once used as map keys.
	 */
	public static final String Params = "p";
	public static final String RadioGroup = "group";
	/**
	 * ShowStyle and ComboShowStyle further down both hold showStyle.
	 */
	public static final String ShowStyle = "showStyle";
	public static final String Alias = "alias";
	public static final String GridColHidden = "visible";
	public static final String DataIndex = "dataIndex";
	public static final String Entity = "entity";
	public static final String Header = "header";
	public static final String Columns = "columns";
	public static final String EmptyTip = "emptytip";
	public static final String LockedEmptyTip = "lockedemptytip";
	public static final String IsShowToolTip = "isshowtooltip";
	public static final String MaxLength = "maxlength";
	public static final String MinLength = "minlength";
	public static final String Useregion = "useregion";
	public static final String RegionType = "regiontype";
	public static final String Mask = "mask";
	public static final String DisplayFormatString = "df";
	public static final String Format = "f";
	public static final String MustInput = "mi";
	/**
	 * KEY_FIELD_ID uses upper-case naming while its value is the camel-case keyFieldId.
	 */
	public static final String KEY_FIELD_ID = "keyFieldId";
	public static final String DefaultRows = "defaultrows";
	public static final String HasOperateIcon = "hasOperateIcon";
	public static final String StatusIcon = "statusIcon";
	public static final String InsertentryOperation = "insertentryOperation";
	public static final String DeleteentryOperation = "deleteentryOperation";
	public static final String AddIconFontClass = "addIconFontClass";
	public static final String DeleteIconFontClass = "deleteIconFontClass";
	public static final String DefaultView = "defv";
	public static final String IsMultiSelect = "ismul";
	public static final String SelectedItemStyle = "sis";
	/**
	 * MULTI_LINE and MultiLine further down hold the same string multiLine and are interchangeable
	 * wherever a value is compared.
	 */
	public static final String MULTI_LINE = "multiLine";
	public static final String FoldingState = "foldingState";
	public static final String IsLookUp = "islk";
	public static final String Paginationhide = "phide";
	public static final String DefaultShowPicture = "defaultpic";
	public static final String ThumbnailsParam = "thumbparam";
	public static final String IsHyperlink = "ln";
	public static final String LockNewline = "lnl";
	public static final String Tips = "tips";
	public static final String QuickAddNew = "qan";
	public static final String MultiLine = "multiLine";
	public static final String FieldStyle = "fieldstyle";
	/**
	 * al is shared with Align and cl is shared with ChangeListeners below; equal strings mean each
	 * pair maps to one entry in the same map.
	 */
	public static final String AllowAutoList = "al";
	public static final String CacheLookUpList = "cl";
	public static final String FuzzySearch = "fuzzySearch";
	public static final String PageSize = "pageSize";
	public static final String ComboListFields = "extra";
	public static final String BaseEntityNumber = "ei";
	public static final String NumType = "nt";
	public static final String Precision = "pc";
	public static final String Scale = "sc";
	public static final String IsZeroShow = "zs";
	public static final String IsNoDisplayScaleZero = "sz";
	/**
	 * Bounds come in pairs, max with maxm and min with minm, each mark key being its bound key
	 * followed by m.
	 */
	public static final String MaxValue = "max";
	public static final String MaxScopeMark = "maxm";
	public static final String MinValue = "min";
	public static final String MinScopeMark = "minm";
	public static final String RelatedDate = "relateddate";
	public static final String IsStartDate = "isstartdate";
	public static final String StepValue = "stepvalue";
	public static final String StepperStyle = "stepperstyle";
	public static final String MobStepperStyle = "mobstepperstyle";
	public static final String StepperPattern = "stepperpattern";
	/**
	 * SacleField, SacleIndex and ControlScale use sf, si and cs, apart from Scale's own sc above.
	 */
	public static final String SacleField = "sf";
	public static final String SacleIndex = "si";
	public static final String ControlScale = "cs";
	public static final String ShowDropDown = "sd";
	/**
	 * cl here equals CacheLookUpList above.
	 */
	public static final String ChangeListeners = "cl";
	public static final String Editable = "eb";
	public static final String Store = "st";
	/**
	 * al here equals AllowAutoList above.
	 */
	public static final String Align = "al";
	public static final String ColNum = "colnum";
	public static final String RootVisible = "rv";
	public static final String DragEnable = "de";
	public static final String ChoseChildNode = "ccn";
	public static final String IsMulti = "im";
	public static final String ShowEditButton = "showEditButton";
	/**
	 * RowKey rk differs from Row r and ParentRow pr, while Seq and FSeq are spelled out as their
	 * values.
	 */
	public static final String RowKey = "rk";
	public static final String Seq = "seq";
	public static final String FSeq = "fseq";
	public static final String EntryRow = "entryrow";
	/**
	 * These layout keys use two-letter codes, while their names follow the CSS flexbox properties
	 * grow, wrap, direction and shrink.
	 */
	public static final String Grow = "gr";
	public static final String Wrap = "wr";
	public static final String Direction = "dr";
	public static final String Overflow = "of";
	public static final String Shrink = "sk";
	public static final String FireUpdEvt = "fu";
	public static final String Menu = "menu";
	public static final String ShowTitle = "sti";
	/**
	 * AlignContent, AlignItems, JustifyContent and AlignSelf take the initials of their names: ac,
	 * ai, jc and as.
	 */
	public static final String AlignContent = "ac";
	public static final String AlignItems = "ai";
	public static final String JustifyContent = "jc";
	public static final String AlignSelf = "as";
	/**
	 * ChildrenPropertyCollection cpc is distinct from Children, which stays spelled out as
	 * children.
	 */
	public static final String ChildrenPropertyCollection = "cpc";

	//背景图片相关属性定义
	public static final String ImageKey = "imageKey";
	/**
	 * Image keys mix full camel-case words such as imageZoom with short codes such as bgik and
	 * dik.
	 */
	public static final String ImageZoom = "imageZoom";
	public static final String ImageHoverKey = "imageHoverKey";
	public static final String fontClass = "fontClass";
	public static final String searchPic = "searchPic";
	public static final String BackgroundImgKey = "bgik";
	public static final String DefaultImgKey = "dik";
	public static final String BackgroundRepeat = "bgr";
	public static final String ImgSourceKey = "imgSource";
	public static final String BackgroundFull = "bgf";
	/**
	 * MAX_IMG_SIZE is the all-lowercase maximgsize, while the nearby multiImg and uploadImg keep
	 * camel case.
	 */
	public static final String MAX_IMG_SIZE = "maximgsize";
	public static final String SupportMultiImg = "multiImg";

	public static final String SupportUploadImg = "uploadImg";

	//浮层基础属性
	public static final String FloatPos = "fp";
	/**
	 * Each floating-layer key is two letters: fp, pd, ov and oh.
	 */
	public static final String Pinned = "pd";
	public static final String OffsetV = "ov";
	public static final String OffsetH = "oh";

	public static final String ButtonStyle = "btns";

	public static final String Opacity = "opacity";
	public static final String Uploadable = "iu";

	//上传格式配置
	public static final String UploadConfig = "uconfig";

	//批量修改属性
	public static final String OperationKey = "opk";
	/**
	 * Operations and Position are full words, while OperationKey above them is the code opk.
	 */
	public static final String Operations = "operations";
	public static final String Position = "position";

	/**
	 * Each batch-modify key below holds its own constant name with a lowercase first letter, so
	 * setFilterFields and setCompareFilterFields differ only by the Compare part.
	 */
	public static final String SetFilterFields = "setFilterFields";
	public static final String SetCompareFilterFields = "setCompareFilterFields";
	public static final String SetSelectEntities = "setSelectEntities";
	public static final String SetFilterRows = "setFilterRows";
	public static final String CompareTypeGroup = "compareTypeGroup";
	public static final String LogicData = "logicData";
	public static final String SetEntities = "setEntities";
	public static final String SetCompareValue = "setCompareValue";

	//标签页属性
	public static final String HideNavigation = "hideNav";
	/**
	 * Tab keys mix codes such as homet, cca and dap with spelled-out flags such as canSlide and
	 * swipeable.
	 */
	public static final String HomeTab = "homet";
	public static final String CanCloseAll = "cca";
	public static final String DefaultActivePage = "dap";
	public static final String CanSlide = "canSlide";
	public static final String CanFull = "canFull";
	public static final String CanSelect = "canSelect";
	public static final String TabStyle = "tabStyle";
	public static final String TabDirection = "tabDirection";
	public static final String TabType = "tabType";
	public static final String Swipeable = "swipeable";
	/**
	 * sddi for ShowDropdownIcon is separate from sd, the value of ShowDropDown above.
	 */
	public static final String ShowDropdownIcon = "sddi";

	//标签属性，标签页页签组件增加TATC自定义事件
	public static final String TATC = "tatc";

	//编辑状态不可点击属性
	public static final String CanNotClickInLock = "cannotClickInLock";

	//查看状态的 显示字段，字段间的连接符
	//编辑状态的 编辑字段，字段间的连接符（如地址）
	public static final String DisplayProp = "dsp";
	/**
	 * CONNECTOR pairs with DisplayProp, and EDIT_PROP_CONNECTOR repeats the pattern for EditProp:
	 * its value epcon is ep followed by con.
	 */
	public static final String CONNECTOR = "con";

	public static final String EditProp = "ep";
	public static final String EDIT_PROP_CONNECTOR = "epcon";

	//按钮 显示方式
	//浏览详情
	public static final String DisplayStyle = "dst";
	/**
	 * ViewDetailButton vtb sits beside DisplayStyle dst as the second button key.
	 */
	public static final String ViewDetailButton = "vtb";

	//超链接控件的链接地址
	public static final String LinkUrl = "lu";

	//超链接下划线
	public static final String ShowUnderline = "sul";

	//超链接单位间隔
	public static final String UnitSpace = "us";

	//循环播放
	public static final String CanLoop = "canLoop";

	//进度条百分比
	public static final String Percent = "percent";

	//进度条间隔时间
	public static final String IntervalTime = "itime";

	//进度条样式属性
	public static final String ProgressBarStyle = "pbs";
	/**
	 * StrokeWidth keeps a camel-case value beside the code pbs.
	 */
	public static final String StrokeWidth = "strokeWidth";

	//树形分录
	public static final String IsTreeEntry = "treeentry";

	//二维码样式属性
	public static final String QrCodeStyle = "qcs";

	//条形码样式属性
	public static final String BarCodeStyle = "displayValue";

	//下拉样式属性
	public static final String ComboShowStyle = "showStyle";
	/**
	 * ComboFlatStyle and ComboFlatLayout share the fl prefix, as flst and fllt.
	 */
	public static final String ComboFlatStyle = "flst";
	public static final String ComboFlatLayout = "fllt";

	public static final String ReadonlyDisplayMode = "rdm";
	public static final String LockViewSelected = "lockViewSelected";
	public static  final String ComboInputable = "inputable";
	public static final String ExtendName = "ext";
	/**
	 * ShowCreator, ShowCreateDate and ShowMark all start with s: sct, scd and smk.
	 */
	public static final String ShowCreator = "sct";
	public static final String ShowCreateDate = "scd";
	public static final String ShowMark = "smk";
	public static final String BarItemOperateStyle = "os";

	//文本自动换行样式属性
	public static final String AutoTextWrap = "atw";

	/**
	 * TextFormat tfmt is separate from Format f and DisplayFormatString df above.
	 */
	public static final String TextFormat = "tfmt";

	/**
	 * The flex keys below use their own names as values, with a lowercase first letter.
	 */
	public static final String flexKey = "flexKey";
	public static final String flexMeta = "flexMeta";
	public static final String flexData = "flexData";
	public static final String hasFlex = "hasFlex";
	public static final String showFlexible = "showFlexible";

	//视图模板元数据属性，用于标记保存元数据面板是否需要更新元数据数据。
	public static final String updateFlexMeta = "updateFlexMeta";

	//关闭弹性标识符
	public static final String closeFlexible = "closeFlexible";
	/**
	 * wizardType and wizardStyle follow the same style as the flex keys, with the value equal to
	 * the name.
	 */
	public static final String wizardType = "wizardType";
	public static final String wizardStyle = "wizardStyle";

	//默认合并单元格标记
	public static final String mergeRow = "mergerow";

	//默认斑马纹标记
	public static final String isGridStriped = "isGridStriped";

	//默认是否开启合计行
	public static final String isCellSum = "isCellSum";

	//是否非展开收起头部
	public static final String noHeaderSpan = "noHeaderSpan";

	//弹性显示远端模式属性
	public static final String ShowModel = "showModel";

	//集合控件自动完成属性
	public static final String SetAutoCompleteItems = "setAutoCompleteItems";

	//平铺树分录控件
	public static final String isGourpNode = "isgroupnode";

	//help按钮所打开的表单选项
	public static final String helpFormId = "hfi";

	//字体格式锁定,包含正加粗，倾斜，下划线和背景色
	public static final String IsFontFormat = "isuf";

	//浮动标签策略
	public static final String LockStyle = "fls";

	/**
	 * HoverShowItems hsi has a counterpart, HoverHideItems hhi, further down.
	 */
	public static final String HoverShowItems = "hsi";
	public static final String activeListboxItem = "activeListboxItem";

	//附件字段的key值前缀
	public static final String BEFORE_REMOVE = "beforeRemove";
	public static final String CANCEL_UPLOAD = "cancelUploadAttachment";
	/**
	 * MAX_ATM_SIZE and MAX_ATM_COUNT are full lowercase words, while the last three attachment
	 * keys are codes.
	 */
	public static final String MAX_ATM_SIZE = "maxatmsize";
	public static final String MAX_ATM_COUNT = "maxatmcount";
	public static final String SORT_FIELD = "sortField";
	public static final String SORT_TYPE = "sortType";
	public static final String SHOW_ATTACHMENT_TIPS = "sat";
	public static final String UPLOAD_BUTTON_POSITION = "btnpos";
	public static final String EXPAND_MORE = "emo";

	//附件字段权限的key值
	public static final String SET_ATTACHMENT_PERMISSION = "setAttachmentPermission";
	/**
	 * ATTACHMENT_PERMISSION holds setAttPermission, a different string from
	 * SET_ATTACHMENT_PERMISSION's setAttachmentPermission.
	 */
	public static final String ATTACHMENT_PERMISSION = "setAttPermission";

	//富文本显示编辑工具栏
	public static final String ShowEditToolBar = "setb";
	public static final String ExportExcel = "ee";
	//动态表单支持多页签标记
	public static final String SupportMultipleTab = "smt";
	public static final String Custome_Styles = "cstyles";
	public static final String YzjVoiceInput = "yzjvi";
	public static final String RelateOrg = "relateorg";
	public static final String ValidateRule = "vlr";

	//查询按钮下拉风格属性
	public static final String ShortCuts = "shortCuts";

	//查询增加打开模糊查询组件和常用栏目构件风格属性
	public static final String OPENFUZZYQUERY = "ofq";
	/**
	 * OPENFUZZYQUERY and SHOWFREQUENT use codes, while EDITSTYLE keeps the camel-case word
	 * editStyle.
	 */
	public static final String SHOWFREQUENT = "sft";
	public static final String EDITSTYLE = "editStyle";

	//内容风格属性
	public static final String ToolbarLocation = "tl";

	//是否开启大数据量渲染
	public static final String BigDataRender = "bdrender";

	//设置折叠为手风琴显示
	public static final String ACCORDION = "accordion";

	//设置折叠更多按钮不自动展开
	public static final String MoreButtonVisible = "showmore";
	
	//序时簿更多新增、删除按钮样式（按钮还是Icon，只在序时簿生效）
	public static final String MoreButtonModel = "morebuttonmodel";
	//序时簿行操作新增、删除按钮key
	public static final String SeqOperationKey_InsertEntry = "insertentry";
	/**
	 * These two hold insertentry and deleteentry without the Operation suffix that
	 * InsertentryOperation and DeleteentryOperation carry, so the two pairs are distinct keys.
	 */
	public static final String SeqOperationKey_DeleteEntry = "deleteentry";
	//样式属性扩展,增加放大镜
	public static final String Maximize = "maximize";
	/**
	 * Maximize is spelled out, while SectionMagnifier and HoverHideItems use sem and hhi.
	 */
	public static final String SectionMagnifier = "sem";
	public static final String HoverHideItems = "hhi";

	//单据锁定提示属性
	public static final String LockPreview = "lp";
	/**
	 * Three lock-preview keys differ: LockPreview lp, EntryLockPreview lockPreview and
	 * ListLockPreview lip further down.
	 */
	public static final String EntryLockPreview = "lockPreview";

	//网络加密传输
	public static final String EncryptStorage = "es";

	/**
	 * AutoWrap aw is distinct from AutoTextWrap atw above and TITLE_AUTO_WRAP taw below.
	 */
	public static final String AutoWrap = "aw";

	//精度取舍方式
	public static final String DecimalRoundMethod = "roundMethod";
	//隐藏字段名称text属性
	public static final String HideFieldTitle = "hft";

	/**
	 * HideTitle hidetitle is separate from HideFieldTitle hft.
	 */
	public static final String HideTitle = "hidetitle";

	//延迟获取url属性
	public static final String AjaxUrl = "AjaxUrl";

	//附件编辑模式
	public static final String EditingMode = "editingMode";
	/**
	 * DRAGSORT sits with the attachment editing mode and holds sst.
	 */
	public static final String DRAGSORT = "sst";
	//倒计时样式
	public static final String CountdownStyle = "cts";
	/**
	 * Every countdown key starts with ct; FireShowEvt after them uses its own name as its value.
	 */
	public static final String CountdownShowDay = "ctsd";
	public static final String CountdownSplitMode = "ctsm";
	public static final String CountdownTimeColor = "cttc";
	public static final String CountdownBackgroundColor = "ctbgc";
	public static final String FireShowEvt = "FireShowEvt";

	//手机适配字段布局pattern
	public static final String MobFieldPattern = "mfp";

	//列表显示模式:列表/卡片/弹性平铺...
	public static final String DISPLAY_MODE = "dm";
	public static final String SHOW_NO_DATA_TIP = "sndt";

	//滚动加载启动滚动加载
	public static final String VERTICAL_ROLL = "vr";
	
	public static final String FLEX_ABSTRACT ="flexabstract";

	public static final String BUSY_TIP = "busyTip";
	// 锁控属性
	public static final String LOCKCONTROL = "lockControl";
	/**
	 * STATUS is the plain word status, grouped here with LOCKCONTROL.
	 */
	public static final String STATUS = "status";
	// 弹性区组件高级字段属性
	public static final String IS_ADV_FIELD = "advField";
	// 高级字段收起查询已选项属性
	public static final String SCHEME_QUERY = "schemeQuery";
	// 从前端获取本地缓存。
	public static final String GET_LOCAL_STORAGE = "getLocalStorage";
	/**
	 * KEY_LOCAL_STORAGE is the only value wrapped in underscores, which keeps it apart from the
	 * getLocalStorage and setLocalStorage action names.
	 */
	public static final String KEY_LOCAL_STORAGE = "_LocalStorage_";
	// 设置前端本地缓存。
	public static final String SET_LOCAL_STORAGE = "setLocalStorage";

	// 隐私保护属性
	public static final String IsPrivacy = "isprivacy";
	/**
	 * Privacy keys are full lowercase words except DESENSITIZE_FIELD, which keeps the camel-case
	 * desensitizeField.
	 */
	public static final String DESENSITIZE_FIELD = "desensitizeField";
	public static final String CanShowDetail = "canshowdetail";
	public static final String Privacy = "privacy";
	public static final String CanEyeSwitch = "caneyeswitch";
	/**
	 * EyeType names the key; the values stored under it are the int constants below, 1 and 2, not
	 * strings.
	 */
	public static final String EyeType = "eyetype";
	
	// eyetype属性下的取值
    /** 闭合眼睛 */
    public static final int EyeType_Close = 1;
    /** 睁开眼睛 */
    public static final int EyeType_Open = 2;
	
	//滚动到头部固定
	public static final String SCROLL_TO_TOP_FIXED = "sttf";
	//个性化配置属性
	public static final String USER_CONFIGURATION = "userConfiguration";

	// 行样式规则
	public static final String ROW_STYLE_RULES = "rowStyleRules";
	// 移动端支持的交互模式
	public static final String INTERACTION_TYPES = "it";

	// 图标相对名称的位置
	public static final String ICON_POSITION = "iconPosition";
	
	public static final String ListLockPreview = "lip";
	public static final String SELECT_ALL_ROWS = "selallrow";
	// 列表行显示名称
	public static final String DISPLAY_NAME = "disn";
	// 列表行显示行数
	public static final String MOB_SHOW_LINES = "msl";
	//标题显示的字体大小
	public static final String TITLE_FONT_SIZE = "tfs";
	
	/**
	 * ShowHeaderLine and ShowRowHeaderLine differ only by Row, in both name and value.
	 */
	public static final String ShowHeaderLine = "showHeaderLine";
	public static final String ShowRowHeaderLine = "showRowHeaderLine";
	public static final String TotalLineNumber = "totalLineNumber";
	// 基础资料的Filter属性开关
	public static final String IsBaseDataItemFilter = "bif";
	
	/**
	 * IMG_SHOW_THUMBNAIL istn stands apart from ThumbnailsParam thumbparam.
	 */
	public static final String IMG_SHOW_THUMBNAIL = "istn";
	
	/**
	 * SET_HOTTIPS holds setTips, which is not the same string as Tips tips, so they are two keys.
	 */
	public static final String SET_HOTTIPS = "setTips";
	
	/**
	 * totalType keeps a lowercase constant name, like the flex keys.
	 */
	public static final String totalType = "totalType";
	// 一种自定义的展示方式
	public static final String showAllFieldInput = "safi";
	
	//代码编辑器属性
	public static final String LINE_WRAPPING = "lineWrapping";
	//列表是否显示上传进度条按钮，设为false隐藏
	public static final String MOB_CAN_UPLOAD = "MobCanUpload";
	//列表是否显示标题自动换行，true换行，false不换行
	public static final String TITLE_AUTO_WRAP = "taw";
	//分录拖拽
	public static final String ENTRYGRID_DRAGENTRYROW = "dragEntryRow";
	
	//手机横屏显示
	public static final String LANDSCAPE_DISPLAY = "lsd";
	
	// ListGrid展开控制
	public static final String SHOW_EYE = "showEye";

	// 单据转换-强制必审控件属性
	public static final String MANDATORY_HAND_SIGNING = "mhs";
	//源单列表表头背景颜色
	public static final String TABLE_HEADER_CELL_BACKCOLOR = "thcb";
	
	public static final String TOOLBAR_ITEMS = "toolbarItems";
	//强制限制高度标识符
	public static final String LOCK_AUTO_HEIGHT = "lockAutoHeight";
	// 是否显示清除按钮
	public static final String SHOW_CLEAR_BTN = "scbt"; 
	//是否显示搜索框
	public static final String SHOW_SEARCH_BOX = "showSearchBox"; 
	// 是否显示后缀区达到最大长度提示区
	public static final String SUFFIX_CONTENT = "suffixContent";

	/**
	 * UPDATE_COMBOITEMDATA holds updateComboItemData, spelled out like the set and get keys rather
	 * than as a short code.
	 */
	public static final String UPDATE_COMBOITEMDATA = "updateComboItemData";
	
	public static final String OptionVerticalAlign = "ova";
	/**
	 * MaxColumnWidth mcw pairs with MinColumnWidth near the end, whose code mincw is longer.
	 */
	public static final String MaxColumnWidth = "mcw";
	
	// 数字控件显示样式
	public static final String DecimalShowType = "decimalst";
	
	//进度条主题配色
    public static final String ProgressBarColor = "pbc"; 
    //进度条是否显示百分比提示 
    public static final String IsShowPercent = "isp"; 
    //进度条距离小数位数
  	public static final String ProgressBarDecimalPlaces = "pbdp"; 

    /**
     * Valid_Duration mixes cases in its name; its value is the code vd.
     */
    public static final String Valid_Duration = "vd";

    /**
     * ComponentStyle cmps is one of several style keys, alongside Style s and Custome_Styles
     * cstyles.
     */
    public static final String ComponentStyle = "cmps";
    //颜色控件
    public static final String COLOR_DISPLAY_STYLE = "cds"; //颜色显示样式
    public static final String COLOR_FORMAT = "clf"; //颜色格式
    public static final String COLOR_PALETTE_VISIBLE = "cpv"; //显示颜色面板
    public static final String PRESET_VISIBLE = "prv"; // 自定义预设色是否展示
    
    // 上传进度条属性
    public static final String UPLOAD_PROGRESS_BAR = "upb";
    
    // RTL模式：包含对所有控件文本类的文本居右, 及相关组件内控件位置顺序的设置。
    public static final String RTL_MODE = "rtlmode";
    /**
     * Not final: any assignment to CheckBoxOnly or CheckKeepSelect changes the value every later
     * reader sees, unlike the constants above.
     */
    public static String CheckBoxOnly  = "cbo";
    public static String CheckKeepSelect  = "keepselect";
    //弹性列宽压缩属性
    public static final String AutoColumnWidthCompress = "colcomp";
    //列表设置最小列宽属性
    public static final String MinColumnWidth = "mincw";
    //不允许拖动改变列宽属性
    public static final String NoColDrap = "noColDrag";
    //列表行数据
    public static final String DATA = "data";
}
