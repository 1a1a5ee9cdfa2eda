/*
 * Orders User objects by real name and Group objects by group name with a Chinese-locale Collator,
 * lowercasing each name first. The type of the left argument picks the branch, and the right
 * argument is cast to that same type. Any other left type compares as equal.
 */
package com.melnetor.swm.common;

import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 将group 和 用户 排序
 * 
 * 
 */
public class ChineseComparator implements Comparator<Object> {

	private Collator collator;

	public ChineseComparator() {
		collator = Collator.getInstance(Locale.CHINESE);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		if( lhs instanceof User ){
			User user1 = (User) lhs;
			User user2 = (User) rhs;
			CollationKey k1 = null;
			CollationKey k2 = null;
			int res = 0;
			
			// User names are lowercased with the device's default locale, while group names use
			// the Chinese locale.
			if(user1 != null && user1.realName != null)
				k1 = collator.getCollationKey(user1.realName.toLowerCase(Locale.getDefault()));
			if(user2 != null && user2.realName != null)
				k2 = collator.getCollationKey(user2.realName.toLowerCase(Locale.getDefault()));
			
			// A null user or name sorts after named users; two such entries count as equal,
			// leaving their relative order as it was.
			if(k1 != null && k2 !=null)
				res = k1.compareTo(k2);
			else if(k1 != null)
				res = -1;
			else if(k2 != null)
				res = 1;
			
			return res;
		}else if( lhs instanceof Group ){
			Group group1 = (Group) lhs;
			Group group2 = (Group) rhs;
			CollationKey k1 = collator.getCollationKey(group1.groupName.toLowerCase(Locale.CHINESE));
			CollationKey k2 = collator.getCollationKey(group2.groupName.toLowerCase(Locale.CHINESE));
			int res = k1.compareTo(k2);
			return res;
		}else{
			// Objects that are neither User nor Group count as equal, so a stable sort keeps their
			// order.
			return 0;
		}
		
	}

}
