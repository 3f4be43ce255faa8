/*
 * Keeps a list of distinct integer ids. addId ignores duplicates, removeId deletes the single
 * match, and firstId returns 0 when the list is empty.
 */
package vallavia.cenmapsdk.android.control;

import java.util.ArrayList;

class IdTracker implements Task{
	final CNMKLocationMgr locMgr;
	
	ArrayList ids;
	boolean active;
	HttpSession session;
	int currentId;
	boolean running;
	
	IdTracker(CNMKLocationMgr locMgr)
	{
		this.locMgr=locMgr;
		ids=new ArrayList();
		active=false;
		session=new HttpSession();
		currentId=0;
		running=false;
	}
	
	int firstId()
	{
		if(ids.size()!=0){
			return (Integer)ids.get(0);
		}
		
		return 0;
	}

	void addId(int id)
	{
		int count=ids.size();
		int pos=0;
		// Linear scan that ends with pos equal to count when id is absent.
		for(pos=0;pos<count&& id != (Integer)ids.get(pos);pos++);
		if(pos==count){
			ids.add(id);
		}
	}

	
	void removeId(int id)
	{
		int count=ids.size();
		int pos=0;
		for(pos=0;pos<count&& id != (Integer)ids.get(pos);pos++);
		if(pos!=count){
			ids.remove(pos);
		}		
	}

	@Override
	public int run()
	{
		return 0;
	}
}
