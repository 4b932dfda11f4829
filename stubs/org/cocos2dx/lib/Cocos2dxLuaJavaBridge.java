package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's Lua bridge: there are no Lua scripts here, so each callback is logged
 * and recorded in {@link #CALLS} as "functionId:value", and each release in {@link #RELEASED}.
 */
public class Cocos2dxLuaJavaBridge {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Integer> RELEASED = Collections.synchronizedList(new ArrayList<Integer>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " <- " + value);
		CALLS.add(luaFunctionId + ":" + value);
		// This always returns 0, not the Lua function's result.
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		RELEASED.add(luaFunctionId);
		return 0;
	}
}
