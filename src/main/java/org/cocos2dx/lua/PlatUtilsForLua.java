package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugins.CompleteCallback;

public class PlatUtilsForLua {

	/** A callback into Lua: hands its answer to the Lua function with this id. */
	public static class LuaFunctor extends CompleteCallback {
		private final int luaFunctionId;

		public LuaFunctor(int luaFunctionId) {
			this.luaFunctionId = luaFunctionId;
		}

		@Override
		public void run() {
			// Passes data, the raw answer; json is not used here.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, data);
		}
	}
}
