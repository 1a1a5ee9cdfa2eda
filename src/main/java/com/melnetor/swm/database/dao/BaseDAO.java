package com.melnetor.swm.database.dao;

import java.util.ArrayList;

/**
 * 数据访问基础接口
 * 
 * @param <T> 数据对应的POJO类型
 */
public interface BaseDAO<T> {
	/**
	 * 保存操作
	 * 
	 * @param t
	 *            待保存的POJO对象
	 * @return 返回数据库对应到POJO的ID
	 */
	public long save(T t);

	/**
	 * 删除操作
	 * 
	 * @param t
	 *            待删除的POJO对象
	 * @return 返回数据库中受影响的数据数目
	 */
	public int delete(T t);

	/**
	 * 更新操作
	 * 
	 * @param t
	 *            更改后的POJO对象
	 * @return 返回数据库中受影响的数据数目
	 */
	public int update(T t);

	/**
	 * 数据查询操作
	 * 
	 * @param t
	 *            查询条件的POJO对象
	 * @return 返回数据库符合条件的全部数据POJO对象
	 */
	public ArrayList<T> query(T t);

}
