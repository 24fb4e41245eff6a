/*
 * Holds a station's id and two names, and resolves Rid as the drawable named by the lowercased id.
 */
package joseph.kmrt;

import android.content.Context;

public class Station {
	String Sid, Cname,Ename;
	int Rid;
	public Station(String s,String c,String e,Context context)
	{
	  Sid=s;
	  Cname=c;
	  Ename=e;
	  String rn=Sid.toLowerCase();
	  Rid = context.getResources().getIdentifier(rn,"drawable",context.getPackageName());
	}
}
