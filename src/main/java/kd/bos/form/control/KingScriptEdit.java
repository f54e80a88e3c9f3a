/*
 * Server side of a script code editor control. Client actions arrive as method calls, are wrapped
 * into KingScriptEditorEvent objects keyed by an action name, and are passed to each registered
 * listener in turn. Module requests go through a pooled script engine, are split into shared SDK
 * modules and the rest, merged, turned into fetch paths and pushed back to the client. Text is
 * read from view state and written through field properties, and scriptlet fragments are fetched
 * from ScriptletService. Listeners must be registered before the client calls arrive, because
 * events are not queued.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.KingScriptEditorEvent;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.KDEncodeUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.engine.ModuleExports;
import kd.sdk.kingscript.exception.EnginePoolNotReadyException;
import kd.sdk.kingscript.exception.ScriptException;
import kd.sdk.kingscript.log.Logs;
import kd.sdk.kingscript.scriptlet.ScriptletInfoJson;
import kd.sdk.kingscript.scriptlet.ScriptletService;
import kd.sdk.kingscript.scriptlet.ScriptletTreeJson;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;

@KSObject
@SdkPublic
public class KingScriptEdit extends Control
{

	private static final Logger logger = Logs.getLogger();
	
	/**
	 * Prefix put before each module file path; the path is appended as-is after the final query
	 * parameter.
	 */
	private static final String api = "/serverscript/getScript.do?withVersion=true&path=";

	private static final String GET_CODEEDITOR_GPT_CONFIG = "getCodeEditorGptConfig";

	private static final String GET_CODEEDITOR_CONFIG = "getCodeEditorConfig";
	private static final String SEND_CODE_EDITOR_DEBUG_PROTOCOL = "sendCodeEditorDebugProtocol";

	/**
	 * Notified in the order added; a listener added twice gets each event twice.
	 */
	private List<KingScriptEditorListener> scriptEditorListeners = new ArrayList<>();
    
	public void addScriptEditorListener(KingScriptEditorListener Listener) {
		scriptEditorListeners.add(Listener);
	}
    
	@SdkInternal
	public void getCodeEditorConfig() {

		if (scriptEditorListeners != null) {
			// Every listener receives this one event with an empty parameter map, so a change one
			// listener makes is visible to those after it.
			KingScriptEditorEvent e = new KingScriptEditorEvent();
			e.setKey(GET_CODEEDITOR_CONFIG);
			e.setParam(new HashMap<>(0));
			for (KingScriptEditorListener l : scriptEditorListeners) {
				l.codeEditorAction(e);
			}
		}
	}

	@SdkInternal
	public void getCodeEditorGptConfig() {

		if (scriptEditorListeners != null) {
			KingScriptEditorEvent e = new KingScriptEditorEvent();
			e.setKey(GET_CODEEDITOR_GPT_CONFIG);
			e.setParam(new HashMap<>(0));
			for (KingScriptEditorListener l : scriptEditorListeners) {
				l.codeEditorAction(e);
			}
		}
	}

	@SdkInternal
	public void codeEditorAction(String key, Map<String, Object> param) {

		// The key and param pass through unchecked and uncopied, so listeners share the caller's
		// map.
		if (scriptEditorListeners != null) {
			KingScriptEditorEvent e = new KingScriptEditorEvent();
			e.setKey(key);
			e.setParam(param);
			for (KingScriptEditorListener l : scriptEditorListeners) {
				l.codeEditorAction(e);
			}
		}
	}

	@SdkInternal
	public void requestModule(Map<String, Object> args) {
		// Without a modules entry nothing is sent to the client at all.
		if (args == null || args.isEmpty() || !args.containsKey("modules")) {
			return;
		}

		@SuppressWarnings("unchecked")
		List<String> modules = (List<String>)args.get("modules");

		Map<String, List<String>> scriptRequestPaths = Collections.emptyMap();
		// The engine is closed when the try block ends. If the pool is not ready or the engine
		// fails, a tip is shown and the map stays empty, so the client still receives an empty
		// list.
		try (KingScriptEngine engine = ProjectInitializerManager.getEngine(false)) {
			scriptRequestPaths = engine.listModuleTypes(modules.toArray(new String[0]));
		} catch (EnginePoolNotReadyException e) {
			getView().showTipNotification(
				String.format(ResManager.loadKDString("脚本引擎池正在初始化，请稍候再试。(%s)", "KingScriptEdit_0", "bos-form-metadata",
					new Object[0]), e.getMessage()));
		} catch (ScriptException e) {
			getView().showTipNotification(
				String.format(ResManager.loadKDString("脚本引擎获取失败:%s", "KingScriptEdit_1", "bos-form-metadata", new Object[0]),
					e.getMessage()));
		}

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);

		Set<String> sdkModules = ModuleExports.readSharedExportModules();
		logger.info("KingScriptEdit.requestModule share modules name is: " + sdkModules.toString() + " , length is: "
			+ sdkModules.size());
		List<String> sdkScriptRequestPaths = new ArrayList<>();
		List<String> otherScriptRequestPaths = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : scriptRequestPaths.entrySet()) {
			String moduleName = entry.getKey();
			List<String> moduleFileNames = entry.getValue();
			// Module names must match the shared-export set exactly, and each module's file names
			// go to one list whole.
			if (sdkModules.contains(moduleName)) {
				sdkScriptRequestPaths.addAll(moduleFileNames);
			} else {
				otherScriptRequestPaths.addAll(moduleFileNames);
			}
		}
		logger.info("KingScriptEdit.requestModule sdkScriptRequestPaths length is: " + sdkScriptRequestPaths.size()
			+ " , otherScriptRequestPaths length is: " + otherScriptRequestPaths.size());
		// collate merges by natural String order of the two lists' heads and keeps duplicates, so
		// SDK paths are not placed first as a block.
		List<String> allScriptRequestPaths = CollectionUtils.collate(sdkScriptRequestPaths,
			otherScriptRequestPaths);

		List<String> pathList = new ArrayList<>(10);
		Optional.ofNullable(allScriptRequestPaths).ifPresent(paths -> paths.forEach(
			path -> pathList.add(api + path)));	// 拼接地址
		proxy.invokeControlMethod(getKey(), "setCodeEditorModules", pathList);
	}

	@SdkInternal
	public void sendCodeEditorDebugProtocol(Map<String, Object> args) {
		if (scriptEditorListeners != null) {
			KingScriptEditorEvent e = new KingScriptEditorEvent();
			e.setKey(SEND_CODE_EDITOR_DEBUG_PROTOCOL);
			e.setParam(args);
			for (KingScriptEditorListener l : scriptEditorListeners) {
				l.codeEditorAction(e);
			}
		}
	}
	
	
	
	@KSMethod
	public String getText()
	{
		return getTextByKey("v");
	}

	@KSMethod
	public String getSelectionText()
	{
		return getTextByKey("selection");
	}

	private String getTextByKey(String key)
	{
		// Reads the String view state stored under this control's key and decodes it with
		// KDEncodeUtil.kdDecoding.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		String content = (String)proxy.getViewState(getKey());
		return KDEncodeUtil.kdDecoding(content);
	}

	@Override
	@SdkInternal
	public void postBack(Object postValue)
	{
		super.postBack(postValue);
	}

	private String getPostDataKey()
	{
		return getKey() + "_pd";
	}

	@KSMethod
	public void setText(String text)
	{
		// Updates the client value first, then posts the same text back.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "v", text);
		// 发同步请求到控件后台监听器
		proxy.postBack(getKey(), text);
	}

	@SdkInternal
	public void getCodeEditorFragmentTree() {
		ScriptletService scriptletService = ScriptletService.create();
		// A new ScriptletService is created on every call, and the tree goes to the client
		// unchanged.
		List<ScriptletTreeJson> tree = scriptletService.getCodeEditorFragmentTree();

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(getKey(), "setCodeEditorFragmentTree", tree);
	}

	@SdkInternal
	public void getCodeEditorFragment(String args) {
		ScriptletService scriptletService = ScriptletService.create();
		List<ScriptletInfoJson> result = scriptletService.getCodeEditorFragment(new String[]{args});

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		// Only the first match for the single requested key is sent, or null when the result is
		// null or empty.
		proxy.invokeControlMethod(getKey(), "setCodeEditorFragment",
				CollectionUtils.isNotEmpty(result) ? result.get(0) : null);
	}
}
