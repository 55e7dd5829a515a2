/*
 * Builds and holds the client's third-party platform objects. init walks the run config's platform
 * list and calls addPlatform for each entry. addPlatform loads a class in this package named after
 * the entry by reflection, constructs it with the entry's parameter map and appends it to a list.
 * Lookups by name scan that list in insertion order, so getPlatform returns the first match and
 * hasPlatform only tests that result for null.
 */
package com.galvolin.engine.thirdplatform;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第三方平台管理器
 */
public class ThirdPlatformManager implements ManagerLifecycle {

	private List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();

	/**
	 * 获取此客户端拥有的第三方平台名称
	 * @return 第三方平台名称列表
     */
	public List<String> getPlatformNames(){
		List<String> platformNames = new ArrayList<>();
		for(ThirdPlatform platform:platforms){
			platformNames.add(platform.getName());
		}
		return platformNames;
	}

	/**
	 * 添加第三方平台配置
	 */
	public void addPlatform(ThirdPlatformConfig tpConfig){
		try {
			// The class name is this package plus the config name as given, and the class must
			// declare a constructor taking a single Map.
			Class<?> platformClass = Class.forName("com.galvolin.engine.thirdplatform."+tpConfig.getName());
			Constructor<?> platformConstructor = platformClass.getDeclaredConstructor(Map.class);
			ThirdPlatform thirdPlatform = (ThirdPlatform) platformConstructor.newInstance(tpConfig.getParams());
			platforms.add(thirdPlatform);
		} catch (Exception e) {
			Debug.e(e);
			// Any failure is rethrown, such as a missing class, no Map constructor or a class that
			// is not a ThirdPlatform, so init stops at the first bad entry and later entries are
			// never added.
			throw new RuntimeException("Cannot init this Platform : " + tpConfig.getName());
		}
	}

	/**
	 * 判断是否含有此第三方平台
	 * @return 是否有对应的第三方平台
	 */
	public boolean hasPlatform(String platformName){
		if(getPlatform(platformName) == null){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 根据第三方平台的名称获取第三方平台信息
	 * @return 第三方平台
	 */
	public ThirdPlatform getPlatform(String platformName){
		for(ThirdPlatform platform:platforms){
			if(platform.getName().equals(platformName)){
				return platform;
			}
		}
		return null;
	}

	@Override
	public void init(GalvolinRunConfig runConfig) {

		for(ThirdPlatformConfig platform:runConfig.getThirdPlatformList()){
			addPlatform(platform);
		}
	}

	@Override
	public void release() {

	}
}
