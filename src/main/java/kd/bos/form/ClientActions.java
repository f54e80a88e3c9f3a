/*
 * Holds the names of client actions as public string constants, plus static factories for builders
 * used with some of those actions. The class has no state. Every field is a compile-time String
 * constant, so its value is inlined into the code that uses it, and changing a value means
 * rebuilding those callers. Values often differ from their field names in spelling or case:
 * showDynamicForm holds "showForm", showErrMessage holds "showErrMsg", clearGrid holds "clear",
 * chatYZJ holds "chat", showWarnningMessage begins with an upper-case S, and showListSummaryInfo
 * is all lowercase. Always refer to the constant, never retype the name. No two fields share a
 * value, though pairs such as deleteRow and deleteRows differ only by a trailing s.
 */
package kd.bos.form;

import kd.bos.form.builder.HideOpItemBuilder;
import kd.bos.form.builder.ListCellStyleBuilder;
import kd.bos.form.builder.ListRowStyleBuilder;
import kd.bos.form.builder.SetControlStyleBuilder;
import kd.bos.form.builder.SetCustomPropBuilder;
import kd.bos.form.builder.SetTransferDataBuilder;
import kd.bos.form.builder.ShowOpItemBuilder;
import kd.bos.form.builder.WebOfficeActionBuilder;
import kd.bos.form.builder.WebOfficeOpenBuilder;
import kd.bos.form.builder.WebOfficeSaveBuilder;
import kd.sdk.annotation.SdkPublic;

/**
 * 动态表单客户端动作
 */
@SdkPublic
public class ClientActions {

    /**
     * actionName and ruleId hold single letters, "a" and "r", and updateControlStates below holds
     * "u". All other values are readable words, so these three are the easiest to confuse when
     * matching by hand.
     */
    public final static String actionName = "a";
    /**
     * "r" is a different value from actionName's "a", so the two cannot stand in for each other.
     */
    public final static String ruleId = "r";
    /**
     * 更新控件的状态信息
     */
    public final static String updateControlStates = "u";
    // 页面无刷新时，更新会话凭据
    public final static String updateCsrfToken = "setCsrf";

    /**
     * 设置获得焦点的控件
     */
    public final static String setFocus = "setFocus";

    /**
     * Has no description; its value matches the field name exactly.
     */
    public final static String setMestipMargin = "setMestipMargin";

    /**
     * 显示确认对话框
     */
    public final static String showConfirm = "showConfirm";
    /**
     * 显示对话框，类似于showConfirm
     */
    public final static String showGlobalConfirm = "showGlobalConfirm";
    /**
     * 打开新页面
     */
    public final static String openUrlWindow = "openUrlWindow";
    /**
     * 在当前请求的基础之上重新打开一个新窗口
     */
    public final static String openWindow = "openWindow";

    /**
     * 在当前请求的基础之上重新打开一个新的弹出窗口
     */
    public final static String popupWindow = "popupWindow";
    /**
     * 重置列表表头的过滤项，主要针对基础资料
     */
    public final static String setListHeaderBaseDataItems = "setListHeaderBaseDataItems";
    /**
     * 重置列表表头的过滤项，主要针对枚举值
     */
    public final static String setListEnumFilterItems = "setListEnumFilterItems";
    /**
     * 设置枚举控件的值
     */
    public final static String setEnumFilterItems = "setEnumFilterItems";
    /**
     * 设置F7LookUpEdit 控件当前的数据为客户端给出的指定数据
     */
    public final static String setLookUpListValue = "setLookUpListValue";
    /**
     * 设置F7ComboEdit控件当前的数据为客户端给出的指定数据
     */
    public final static String setF7ComboListValue = "setF7ComboListValue";
    /**
     * 调用客户端打印服务，该打印功能完成打印预览、打印设置、实现打印功能
     */
    public final static String print = "print";
    /**
     * 调用直接打印功能完成打印预览
     */
    public final static String printPreview = "printPreview";
    /**
     * 调用直接打印功能完成打印设置相关功能
     */
    public final static String selectPrinter = "selectPrinter";
    /**
     * 调用客户端导出服务，完成数据的导出功能
     */
    public final static String export = "export";
    /**
     * 刷新列表页面
     */
    public final static String refresh = "refresh";
    /**
     * 设置工具条的属性，界面构造完成后设置，设置可见、设置禁用、设置Tip、设置执行成功提示、执行过程中提示
     */
    public final static String setBarItemProperty = "setBarItemProperty";

    /**
     * 关闭页签标识
     */
    public final static String closeTabItem = "closeTabItem";

    /**
     * 显示页签锁
     */
    public final static String lockTabItem = "lockTabItem";

    /**
     * 已消除页面锁
     */
    public final static String unlockTabItem = "unlockTabItem";

    /**
     * 更新页签地址并刷新
     */
    public final static String setContentUrl = "setContentUrl";

    /**
     * 显示动态表单
     */
    public final static String showDynamicForm = "showForm";

    /**
     * 前端打开并发送点能
     */
    public final static String showFormbyClient = "showFormByClient";
    /**
     * 显示列表打开工具条过滤框
     */
    public final static String showFilter = "showFilter";
    /**
     * 显示消息框
     */
    public final static String showMessage = "showMessage";
    /**
     * 显示错误消息框
     */
    public final static String showErrMessage = "showErrMsg";
    /**
     * 显示警告消息框
     */
    public final static String showWarnningMessage = "ShowWarnningMsg";
    /**
     * 在客户端右下角显示提醒消息
     */
    public final static String showNotificationMessage = "ShowNotificationMsg";
    /**
     * 添加客户端回调
     */
    public final static String addClientCallBack = "addClientCallBack";
    /**
     * 添加控件回调事件，性能优化
     */
    public final static String addControlClientCallBack = "addControlClientCallBack";
    /**
     * 显示简易消息框，易处理信任网机器人消息提示框
     */
    public final static String showRobotMessage = "showRobotMessage";
    /**
     * 关闭简易消息框
     */
    public final static String closeRobotMessage = "closeRobotMessage";
    /**
     * 设置动态表的标题
     */
    public final static String setFormTitle = "setFormTitle";
    /**
     * 设置动态表的子标题
     */
    public final static String setInnerTitle = "setInnerTitle";
    /**
     * 显示附件的控件
     */
    public final static String setAttachContent = "setAttachContent";
    /**
     * 清空附件显示的控件
     */
    public final static String clearAttachContent = "clearAttachContent";
    /**
     * 锁表单，设为只读
     */
    public final static String lockBillPanel = "lockBillPanel";
    /**
     * 锁单元格
     */
    public final static String lockCell = "lockCell";
    /**
     * 显示上传页面
     */
    public final static String showUpload = "showUpload";
    /**
     * 关闭上传页面
     */
    public final static String closeUpload = "closeUpload";
    /**
     * 更改语言设置
     */
    public final static String changeLanguage = "changeLanguage";
    /**
     * 语言数据采集时，修改默认语言
     */
    public final static String updateDefaultLanguage = "updateDefaultLanguage";
    /**
     * 关闭窗口
     */
    public final static String closeWindow = "closeWindow";
    /**
     * 整体刷新画面
     */
    public final static String f5Refresh = "f5Refresh";
    /**
     * 设置主菜单栏。比如添加收藏夹，隐藏“个人中心”,设置按钮状态、设置无效按钮、激活有效的按钮
     */
    public final static String setMainMenubarProperty = "setMainMenubarProperty";
    /**
     * 触发自定义请求，该请求的事件不走功能权限验证
     */
    public final static String fireCustomRequest = "fireCustomRequest";
    /**
     * 添加表格、列表的行
     */
    public final static String appendRows = "appendRows";
    /**
     * 添加表格、列表的行，但是不焦点定位
     */
    public final static String appendRowsNoFocus = "appendRowsNoFocus";
    /**
     * 设置选中的业务信息，用于按钮触发
     */
    public final static String setSelectedDataInfo = "setSelectedDataInfo";
    /**
     * 表格、列表插入行
     */
    public final static String insertRow = "insertRow";
    /**
     * 表格、列表删除行
     */
    public final static String deleteRow = "deleteRow";

    /**
     * 主要用于列表批量删除行,并且提示报错
     */
    public final static String deleteRows = "deleteRows";
    /**
     * 表格、列表选中行
     */
    public final static String selectRows = "selectRows";
    /**
     * 设置列表行的字体颜色
     */
    public final static String setRowFontColor = "setRowFontColor";
    /**
     * 列表Grid刷新
     */
    public final static String reloadListForColumn = "reloadListForColumn";
    /**
     * 提交表单请求
     */
    public final static String sendDynamicFormAction = "sendDynamicFormAction";
    /**
     * 发送异步表单提交请求
     */
    public final static String sendAynDynamicFormAction = "sendAynDynamicFormAction";
    /**
     * 发送广播消息
     */
    public final static String sendBroadcast = "sendBroadcast";
    /**
     * 添加控件，主要用于单据体添加工具条按钮时调用
     */
    public final static String addControls = "addControls";
    /**
     * 切换皮肤
     */
    public final static String changeSkinSln = "changeSkinSln";

    /**
     * 客户动态表单设置对话结果
     */
    public final static String setClientDialogResult = "setDialogResult";
    // 动态表单，设置模态窗数据回传
    public final static String setClientReturnData = "setReturnData";
    /**
     * 更新柔性域控件状态
     */
    public final static String updateControlFlexStates = "updateControlFlexStates";
    /**
     * 设置语言
     */
    public final static String setLanguages = "setLanguages";
    /**
     * 外部处理口处理客户端插件命令
     */
    public final static String outerHandleCommand = "outerHandleCommand";

    /**
     * showMicroBlog, sendSMS, sendCall and sendMail have no description. Their values equal their
     * field names character for character, including the upper-case SMS.
     */
    public final static String showMicroBlog = "showMicroBlog";

    /**
     * Value keeps the upper-case SMS, so a lowercased "sendsms" would not match it.
     */
    public final static String sendSMS = "sendSMS";

    /**
     * Distinct from sendSMS and sendMail only by the word after "send".
     */
    public final static String sendCall = "sendCall";

    /**
     * Last of the four send-style values; like the others, it equals its field name.
     */
    public final static String sendMail = "sendMail";
    /**
     * 拍照
     */
    public final static String photos = "photos";
    /**
     * 显示列表的汇总栏
     */
    public final static String showListSummaryInfo = "showlistsummaryinfo";
    /**
     * 在线预览附件
     */
    public final static String onLineViewFile = "onlineviewfile";

    /**
     * 下载附件
     */
    public final static String downLoadFile = "downLoadFile";

    /**
     * 设置上传文件类型
     */
    public final static String setAllowUpLoadFileType = "setAllowUpLoadFileType";


    /**
     * shareToYZJ and shareToYZJ_PC differ only by the _PC suffix in both name and value. The chat
     * pair below does not follow this pattern: chatYZJ holds "chat" while chatYZJ_PC holds
     * "chatToYZJ_PC".
     */
    public final static String shareToYZJ = "shareToYZJ";

    /**
     * The suffix is part of the value, so the two share variants are separate strings.
     */
    public final static String shareToYZJ_PC = "shareToYZJ_PC";

    /**
     * 发起云之家聊天
     */
    public final static String chatYZJ = "chat";

    /**
     * PC端发起云之家聊天
     */
    public final static String chatYZJ_PC = "chatToYZJ_PC";

    /**
     * 云之家平台添加日历
     */
    public final static String addCalendarEventYZJ = "addCalendarEvent";

    /**
     * 云之家平台分享内容到动态
     */
    public final static String socialShareYZJ = "socialShare";

    /**
     * 上移
     */
    public final static String moveUp = "moveUp";

    /**
     * 下移
     */
    public final static String moveDown = "moveDown";

    /**
     * setTop and setBottom sit beside moveUp and moveDown, and all four values equal their field
     * names.
     */
    public final static String setTop = "setTop";

    /**
     * Paired with setTop; the value is exactly "setBottom".
     */
    public final static String setBottom = "setBottom";

    /**
     * Has a separate value from closeWindow and closeTabItem, so each of the three stays a
     * distinct action name.
     */
    public final static String closeExploreWindow = "closeExploreWindow";
    /**
     * 清除表体、明细
     */
    public final static String clearGrid = "clear";
    /**
     * 重置分录
     */
    public final static String reset = "reset";
    /**
     * 设置表单状态
     */
    public final static String setFormStatus = "setFormStatus";
    /**
     * 设置单据状态
     */
    public final static String setBillStatus = "setBillStatus";
    /**
     * 更新控件的可视化信息
     */
    public final static String updateUIMetadatas = "updateUIMetadatas";

    /**
     * 更新控件的可视化信息,指定控件指定属性
     */
    public final static String updateControlMetadata = "updateControlMetadata";
    /**
     * 显示柔性域
     */
    public final static String showFlex = "showFlex";
    // 设置行样式
    public final static String setRowStyle = "setRowStyle";
    /**
     * Declared next to setRowStyle, and both values equal their names. The createRowStyleBuilder
     * and createCellStyle factories below return the row and cell style builders.
     */
    public final static String setCellStyle = "setCellStyle";
    /**
     * 树节点全部展开，异步刷新模式下，需要先取消刷新根节点，否则后端会根据参数 refresh 判断否刷新后端数据
     */
    public final static String expandAllNode = "expandAllNode";
    /**
     * 树节点展开，异步刷新模式，不需要刷新根节点
     */
    public final static String expandNode = "expandNode";
    /**
     * 树节点全部折叠，折叠根节点会引起客户端树控件误处理， 根节点写入了缓存，导致客户端expandNode 不刷新后端数据
     */
    public final static String collapseAllNode = "collapseAllNode";
    /**
     * 折叠树节点
     */
    public final static String collapseNode = "collapseNode";
    /**
     * 预览图片文件
     */
    public final static String showPictureView = "showPictureView";
    /**
     * 发送插件自定义的客户端命令 executeClientCommand
     */
    public final static String executeClientCommand = "executeClientCommand";
    /**
     * 执行指定的iformview的指定方法
     */
    public final static String callClientAction = "callClientAction";
    /**
     * 直接调用控件的方法
     */
    public final static String InvokeControlMethod = "InvokeControlMethod";
    /**
     * 直接调用控件的方法的回调函数
     */
    public final static String InvokeControlMethodCallback = "InvokeControlMethodCallback";
    /**
     * 切换幻灯片表单
     */
    public final static String setSlideBillFormId = "setSlideBillFormId";
    /**
     * 打开幻灯片
     */
    public final static String showSlideBill = "showSlideBill";

    /**
     * Has no description; the value equals the field name.
     */
    public final static String showThemePanel = "showThemePanel";


    /**
     * Despite the get prefix, this is only a string constant like every other field here; the
     * class computes and returns nothing for it.
     */
    public final static String getLocation="getLocation";


    /**
     * Like getLocation, a plain constant whose value equals its name.
     */
    public final static String getTimeZone ="getTimeZone";
    /**
     * 预览附件
     */
    public final static String previewAttachment="previewAttachment";
    /**
     * Field names from here on often start in upper case while their values start in lower case,
     * as with GridFullScreen holding "gridFullScreen". Use the constant rather than deriving the
     * value from the name.
     */
    public final static String GridFullScreen="gridFullScreen";


    /**
     * The value keeps the spelling "Buttom" of the field name, so a corrected spelling would not
     * match it.
     */
    public final static String SetFloatButtomData="setFloatButtomData";
    /**
     * Value is "setActiveRowKey", with the initial letter lowered from the field name.
     */
    public final static String SetActiveRowKey="setActiveRowKey";

    /**
     * 网格卡片视图切换(CardView)
     */
    public final static String SwitchGridView="switchGridView";

    /**
     * 调用前端app函数
     */
    public final static String CallAppMethod="callAppMethod";

    /**
     * 隐藏控件按钮(用于列表控件)
     */
    public final static String HideOpItems="hideOperateItems";
    /**
     * 展示控件按钮(用于列表控件)
     */
    public final static String ShowOpItems="showOperateItems";

    /**
     * 设置控件的环境变量
     */
    public final static String SetCustomProperties="setCustomProperties";

    /**
     * 用于新列表动态设置指定列的属性
     */
    public final static String SetColProp="setColProp";

    /**
     * A separate value from SetColProp above, though the name differs only by the word Editor.
     */
    public final static String SetColEditorProp="setColEditorProp";
    /**
     * 卡片列表上拉结束的处理等
     */
    public final static String SetCardScrollBarToTop="setCardScrollBartoTop";

    /**
     * 卡片每列高级筛选
     */
    public final static String SetDateFilter="setDateFilter";


    /**
    * 移动端按钮的显隐控制
    * */
    public final static String SetEnable = "setEnable";

    /**
     * 卡片分页刷新
     */
    public final static String CARD_ROWS_REFRESH="cardRowsRefresh";

    /**
     * 设置公有高级查询条件
     */
    public static final String SetPlainText="setPlainText";
    /**
     * 更新分页控件数量
     */
    public static final String UpdatePaginationInfo="updatePaginationInfo";

    /**
     * 设置分页控件配置信息
     */
    public static final String SetPageConfig="setPageConfig";

    /**
     * 清除表单校验的数据
     */
    public static final String CleanFormValData="cleanFormValidata";

    /**
     * 执行自定义页面调用的脚本语句
     */
    public static final String setPageJS="setPageJS";

    /**
     * 激活指定tab页
     */
    public static final String ActiveTab="activeTab";

    /**
     * 给设计器赋值
     */
    public static final String SetDesignerRulesData="setDesignerRulesData";

    /**
     * 编辑/预览公式中的通用回调机制：标准简单类型数据
     */
    public static final String SET_FORMULA_DATA = "setFormulaData";

    /**
     * 设置打开表单的问号是标题的通栏图icon如果没有入参，就隐藏不需要
     */
    public static final String setBizLogIcon = "setBizLogIcon";

    /**
     * 清空表单的通栏图icon
     */
    public static final String clearBizLogIcon = "clearBizLogIcon";


    /**
     * 创建控件样式设置器
     * @return SetControlStyleBuilder
     */
    public static SetControlStyleBuilder createControlStyleBuilder() {
        // Each call returns a new builder, so separate callers never share one instance or its
        // settings.
        return new SetControlStyleBuilder();
    }

    /**
     * 创建列表行样式设置器
     * @return ListRowStyleBuilder
     */
    public static ListRowStyleBuilder createRowStyleBuilder() {
        // A new instance on every call; nothing is cached in this class.
        return new ListRowStyleBuilder();
    }

    /**
     * 创建列表单元格样式设置器
     * @return ListCellStyleBuilder
     */
    public static ListCellStyleBuilder createCellStyle() {
        // The method name lacks the word Builder, but it still returns a fresh
        // ListCellStyleBuilder on each call.
        return new ListCellStyleBuilder();
    }

    /**
     * 创建隐藏工具栏按钮的构造器
     * @return HideOpItemBuilder
     */
    public static HideOpItemBuilder createHideOpItemBuilder() {
        // Returns a fresh builder; the matching show builder comes from createShowOpItemBuilder.
        return new HideOpItemBuilder();
    }

    /**
     * 创建显示工具栏按钮的构造器
     * @return ShowOpItemBuilder
     */
    public static ShowOpItemBuilder createShowOpItemBuilder() {
        // Returns a fresh builder, independent of any builder made by createHideOpItemBuilder.
        return new ShowOpItemBuilder();
    }

    /**
     * 创建设置上下文参数的构造器
     * @return SetCustomPropBuilder
     */
    public static SetCustomPropBuilder createSetCustomPropBuilder(){
        // Returns a new SetCustomPropBuilder on every call.
        return new SetCustomPropBuilder();
    }

    /**
     * 创建设置传输数据的构造器
     * @return SetTransferDataBuilder
     */
    public static SetTransferDataBuilder creatSetTransferDataBuilder(){
        // Returns a new SetTransferDataBuilder on every call; use the method name exactly as
        // declared.
        return new SetTransferDataBuilder();
    }

    /**
     * 创建Web office行为设置构造器
     * @return WebOfficeActionBuilder
     */
    public static WebOfficeActionBuilder createWebOfficeActionBuilder() {
        // The three WebOffice factories return three different builder types: action, open and
        // save.
        return new WebOfficeActionBuilder();
    }

    /**
     * 创建Web office打开设置构造器
     * @return WebOfficeOpenBuilder
     */
    public static WebOfficeOpenBuilder createWebOfficeOpenBuilder() {
        // Returns a fresh WebOfficeOpenBuilder, separate from the action and save builders.
        return new WebOfficeOpenBuilder();
    }

    /**
     * 创建Web office保存设置构造器
     * @return WebOfficeSaveBuilder
     */
    public static WebOfficeSaveBuilder createWebOfficeSaveBuilder() {
        // Returns a fresh WebOfficeSaveBuilder on every call.
        return new WebOfficeSaveBuilder();
    }

}
