/*
 * Result holder for a resource-information subprogram. Every argument is a list kept in parallel,
 * with one entry per resource row. Getters create each list lazily. The alias, ERP key, resource
 * name, UUID, tick and both timestamp lists are notifying lists that share one handler target,
 * pListSyncState. Writing row i into any of them therefore creates or updates the sync state at
 * row i. Error messages decide existence: an empty message at row i means that resource exists,
 * and any non-empty message makes hasErrors true.
 */
package com.zenvonor.x3.sdata.contract.request.spgm;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3Uuid;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgSData;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every collection parameter except ACT names getAction as its dim. ACT is dimensioned with the
 * literal "10".
 */
@X3Spgm(traitement = "AJSSYNCA", subProg = "AJS_RESINF", version = 2)
public class CSpgmResInf extends CSpmgSData implements IX3Uuid, IX3SyncState
{

	/**
	 * Argument ACT.
	 */
	private List<String>					action;

	/**
	 * Argument ERRLID.
	 */
	private List<String>					errId;

	/**
	 * Argument ERRLEV.
	 */
	private List<Integer>					errLevel;

	/**
	 * Argument ERRMES.
	 */
	private List<String>					errMes;



	/**
	 * Argument KeyERP.
	 */
	private List<String>					keyErp;

	/**
	 * Argument KeyFlag.
	 */
	private List<String>					keyFlag;

	/**
	 * Argument RESNAM.
	 */
	private List<String>					resourceName;

	/**
	 * Argument RESUUID.
	 */
	private List<String>					resourceUuid;


	/**
	 * Argument ALIAS.
	 */
	private List<String>					alias;
	/**
	 * Argument TIMSTP.
	 */
	private List<String>					resTimstp;

	/**
	 * Kept as Calendar values with no parameter annotation. Each addTimstp also writes the same
	 * instant, as a millisecond string, into resTimstp.
	 */
	private List<Calendar>					timstp;

	/**
	 * Argument TICK.
	 */
	private List<Long>						tick;
	/**
	 * Argument CREA ALIAS.
	 */
	private List<String>					resCreAls;
	/**
	 * Argument FLAGDEL.
	 */
	private List<Short>						resflagDel;
	/**
	 * Backs the FLAGSYNC parameter, number 18.
	 */
	private List<Short>						resflagSync;

	/**
	 * Argument CRETICK.
	 */
	private List<Long>						rescreTick;

	/**
	 * Argument SEQ.
	 */
	private List<Long>						seq;

	/**
	 * Argument CRC.
	 */
	private List<String>					resCrc;
	/**
	 * Updateflag.
	 */
	private short							updateFlag;

	/**
	 * Cache filled by getFullUniqueX3Key and returned unchanged once it holds at least one entry.
	 */
	private List<String>					fullUniqueX3Key;
	
    /**
     * Shared by reference with every handler the getters create, so entry i collects the values
     * written at row i of each notifying list. The field is final, so replacing a list through a
     * setter does not reset it.
     */
    private final List<CSyncState>          pListSyncState  = new ArrayList<CSyncState>();


	@X3Context
	public ISDataContext getX3Context() 
	{
		return null;
	}

	@Override
	public void addAction(String value)
	{
		if (action == null)
		{
			// getAction both creates and stores the list, so action is non-null when the add runs.
			// The other add methods follow the same pattern.
			action = this.getAction();
		}
		action.add(value);

	}

	@Override
	public void addAlias(final String alias)
	{
		if (this.alias == null)
		{
			this.alias = getAlias();
		}
		// The alias list notifies, so this also sets the endpoint of the sync state at the new
		// row.
		this.alias.add(alias);

	}

	@Override
	public void addErrId(String aId)
	{
		if (errId == null)
		{
			errId = this.getErrId();
		}
		errId.add(aId);

	}

	@Override
	public void addErrLevel(Integer aLevel)
	{
		if (errLevel == null)
		{
			errLevel = this.getErrLevel();
		}
		errLevel.add(aLevel);

	}

	@Override
	public void addErrMes(String aMess)
	{
		if (errMes == null)
		{
			errMes = this.getErrMes();
		}
		errMes.add(aMess);

	}

	@Override
	public void addKeyErp(String value)
	{
		if (keyErp == null)
		{
			keyErp = this.getKeyErp();
		}
		keyErp.add(value);

	}

	@Override
	public void addKeyFlag(String value)
	{
		if (keyFlag == null)
		{
			keyFlag = this.getKeyFlag();
		}
		keyFlag.add(value);

	}

	public void addResCrc(final String resCrc)
	{
		if (this.resCrc == null)
		{
			this.resCrc = getResCrc();
		}
		this.resCrc.add(resCrc);

	}

	/**
	 * Add a creation tick for a resource
	 *
	 * @param rescreTick The value for the creation tick of a resource
	 */
	public void addRescreTick(final long rescreTick)
	{
		if (this.rescreTick == null)
		{
			this.rescreTick = getRescreTick();
		}
		// rescreTick is a plain list, so creation ticks do not reach any sync state.
		this.rescreTick.add(rescreTick);
	}

	/**
	 * Add a flag delete for a resource
	 *
	 * @param resflagDel The value for the delete flag of a resource
	 */
	public void addResflagDel(final short resflagDel)
	{
		if (this.resflagDel == null)
		{
			this.resflagDel = getResflagDel();
		}
		this.resflagDel.add(resflagDel);
	}

	public void addResflagSync(final short resflagSync)
	{
		if (this.resflagSync == null)
		{
			this.resflagSync = getResflagSync();
		}
		this.resflagSync.add(resflagSync);

	}

	@Override
	public void addResourceName(String value)
	{
		if (resourceName == null)
		{
			resourceName = this.getResourceName();
		}
		resourceName.add(value);

	}

	@Override
	public void addResourceUuid(String value)
	{
		if (resourceUuid == null)
		{
			resourceUuid = this.getResourceUuid();
		}
		resourceUuid.add(value);

	}

	public void addResTimstp(String resTimstp)
	{
		if (this.resTimstp == null)
		{
			this.resTimstp = getResTimstp();
		}
		this.resTimstp.add(resTimstp);

	}

	public void addSeq(long seq)
	{
		if (this.seq == null)
		{
			this.seq = getSeq();
		}
		this.seq.add(seq);

	}

	@Override
	public void addTick(long tick)
	{
		if (this.tick == null)
		{
			this.tick = getTick();
		}
		this.tick.add(tick);

	}

	@Override
	public void addTimstp(Calendar resTimstp)
	{
		if (timstp == null)
		{
			timstp = this.getTimstp();
		}
		timstp.add(resTimstp);

		// Example: a Calendar at 1000 ms appends "1000" to resTimstp. Its handler parses that
		// string back and stores it as the stamp of that row's sync state. Both appends pass
		// through the handler, which picks the state by index, so timstp and resTimstp must stay
		// the same length for the rows to line up.
		long aTime = resTimstp.getTimeInMillis();
		addResTimstp(Long.toString(aTime));
	}

	/**
	 * No list is created here. Each list is made on the first call to its getter or add method.
	 */
	public CSpgmResInf(final String aCurrentEndPoint)
	{
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "10", id = "ACT", type = "STRU", size = 20, paramNum = 6)
	public List<String> getAction()
	{
		if (action == null)
		{
			action = new ArrayList<String>();
		}
		return action;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "ALIAS", type = "STRU", size = 20, paramNum = 11)
	public List<String> getAlias()
	{
		if (this.alias == null )
		{
			// The name "ALIAS" makes its handler set the sync state's endpoint.
			this.alias = new ArrayListResInf<String>("ALIAS",new HandlerArrayResInf<String>(pListSyncState) );
		}
		return alias;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "ERRLID", type = "STRU", size = 20, paramNum = 4)
	public List<String> getErrId()
	{
		if (errId == null)
		{
			errId = new ArrayList<String>();
		}
		return errId;
	}

	@Override
	@X3ParamCollection(javaType = "Integer", dim = "getAction", id = "ERRLEV", size = 0, type = "INT", paramNum = 3)
	public List<Integer> getErrLevel()
	{
		if (errLevel == null)
		{
			errLevel = new ArrayList<Integer>();
		}
		return errLevel;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "ERRMES", type = "STRU", size = 300, paramNum = 5)
	public List<String> getErrMes()
	{
		if (errMes == null)
		{
			errMes = new ArrayList<String>();
		}
		return errMes;

	}

	/**
	 * @return the fullUniqueX3Key
	 */
	public List<String> getFullUniqueX3Key()
	{
		// Rebuilt only while the cache is null or empty. keyErp must be non-null, and resourceName
		// must have at least as many entries, or the loop throws. Example: keyErp ["A1"] with
		// resourceName ["CUST"] yields ["A1_CUST"]. Keys added after the first non-empty build are
		// not reflected.
		if (fullUniqueX3Key == null || fullUniqueX3Key.size() == 0)
		{
			fullUniqueX3Key = new ArrayList<String>();
			for (int i = 0; i < keyErp.size(); i++)
			{
				fullUniqueX3Key.add(keyErp.get(i) + "_" + resourceName.get(i));
			}
		}
		return fullUniqueX3Key;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "KEYERP", type = "STRU", size = 150, paramNum = 9)
	public List<String> getKeyErp()
	{
		if (keyErp == null)
		{
			// The name "KEYERP" makes each added key the resource key of that row's sync state.
			keyErp = new ArrayListResInf<String>("KEYERP",new HandlerArrayResInf<String>(pListSyncState));
		}
		return keyErp;
	}

	@X3ParamCollection(javaType = "String", dim = "getAction", id = "KEYFLG", type = "STRU", size = 20, paramNum = 7)
	public List<String> getKeyFlag()
	{
		if (keyFlag == null)
		{
			keyFlag = new ArrayList<String>();
		}

		return keyFlag;
	}

	@X3ParamCollection(javaType = "String", dim = "getAction", id = "CRC", type = "DCB", size = 15, paramNum = 19)
	public List<String> getResCrc()
	{
		if (resCrc == null)
		{
			resCrc = new ArrayList<String>();
		}
		return resCrc;
	}

	@X3ParamCollection(javaType = "String", dim = "getAction", id = "CREAALIAS", type = "STRU", size = 20, paramNum = 15)
	public List<String> getResCreAls()
	{
		if (resCreAls == null)
		{
			resCreAls = new ArrayList<String>();
		}
		return resCreAls;
	}

	/**
	 * @return Return the list of creation tick for a resource
	 */
	@X3ParamCollection(javaType = "long", dim = "getAction", id = "CRETICK", type = "DCB", size = 10, paramNum = 16)
	public List<Long> getRescreTick()
	{
		if (this.rescreTick == null)
		{
			this.rescreTick = new ArrayList<Long>();
		}
		return rescreTick;
	}

	@Override
	@X3ParamCollection(javaType = "short", dim = "getAction", id = "FLAGDEL", type = "SHORT", size = 10, paramNum = 17)
	public List<Short> getResflagDel()
	{
		if (this.resflagDel == null)
		{
			this.resflagDel = new ArrayList<Short>();
		}
		return resflagDel;
	}

	@X3ParamCollection(javaType = "short", dim = "getAction", id = "FLAGSYNC", type = "SHORT", size = 10, paramNum = 18)
	public List<Short> getResflagSync()
	{
		if (this.resflagSync == null)
		{
			this.resflagSync = new ArrayList<Short>();
		}
		return resflagSync;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "RESNAM", type = "STRU", size = 20, paramNum = 8)
	public List<String> getResourceName()
	{
		if (resourceName == null)
		{
			// The name "RESNAM" routes each name to the sync state at the same index.
			resourceName = new ArrayListResInf<String>("RESNAM",new HandlerArrayResInf<String>(pListSyncState));
		}
		return resourceName;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "RESUUID", type = "STRU", size = 150, paramNum = 10)
	public List<String> getResourceUuid()
	{
		if (resourceUuid == null)
		{
			resourceUuid = new ArrayListResInf<String>("RESUUID",new HandlerArrayResInf<String>(pListSyncState));
		}
		return resourceUuid;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAction", id = "TIMSTP", type = "STRU", size = 20, paramNum = 13)
	public List<String> getResTimstp()
	{
		if (resTimstp == null)
		{
			resTimstp = new ArrayListResInf<String>("TIMSTP",new HandlerArrayResInf<String>(pListSyncState));
		}
		return resTimstp;
	}

	@X3ParamCollection(javaType = "long", dim = "getAction", id = "SEQ", type = "DCB", size = 10, paramNum = 14)
	public List<Long> getSeq()
	{
		if (this.seq == null)
		{
			this.seq = new ArrayList<Long>();
		}
		return seq;
	}
	
	

	/**
	 * @return the pListSyncState
	 */
	@Override
	public List<CSyncState> getSyncState() 
	{
		// Returns the live shared list, not a copy, so callers see later row updates.
		return pListSyncState;
	}

	@Override
	@X3ParamCollection(javaType = "long", dim = "getAction", id = "TICK", type = "DCB", size = 10, paramNum = 12)
	public List<Long> getTick()
	{
		if (tick == null)
		{
			// Ticks are routed as Number values and stored with longValue.
			tick = new ArrayListResInf<Long>("TICK",new HandlerArrayResInf<Long>(pListSyncState));
		}
		return tick;
	}

	@Override
	public List<Calendar> getTimstp()
	{
		if (timstp == null)
		{
			// The name "TIMSTPCAL" matches no branch in the handler. Adding here still creates or
			// selects the sync state at that index, but sets no field on it.
			timstp = new ArrayListResInf<Calendar>("TIMSTPCAL",new HandlerArrayResInf<Calendar>(pListSyncState));
		}
		return timstp;
	}

	/**
	 * @return Returns the updateFlag.
	 */
	@X3Param (id = "UPDFLAG", type = "SHORT", size = 0, paramNum = 20)
	public short getUpdateFlag()
	{
		return updateFlag;
	}

	@Override
	public List<String> getUuid()
	{
		// Same list instance as getResourceUuid, so UUIDs added through it also update sync
		// states.
		return this.getResourceUuid();
	}

	

	@Override
	public List<String> getX3Key()
	{
		return getKeyErp();
	}

	@Override
	public boolean hasErrors()
	{
		// errMes must already be set, because it is not created lazily here. Example: ["", "not
		// found"] gives isExists(1) false, so the result is true. An empty list gives false.
		for (int i=0;i<errMes.size();i++)
		{
			if(! isExists(i)) return true;
		}
		return false;
	}

	@Override
	/**
	 * This method is an interpretation of result, he assume that a resource was existed
	 * if it presence in the object resource info, without error
	 */
	public boolean isExists(final int i)
	{
		// An index past the end returns false. A null message at a valid index throws on length().
		if ((errMes.size() > i) && (errMes.get(i).length() == 0))
		{
			return true;
		}
		return false;
	}



	/**
	 * Set an action.
	 *
	 * @param value The action code
	 */
	public void setAction(final List<String> value)
	{
		action = value;
	}

	/**
	 * @param alias The alias alias to set.
	 */
	public void setAlias(final List<String> alias)
	{
		this.alias = alias;
	}

	/**
	 * Set the error ids
	 */
	public void setErrId(final List<String> resCreAls)
	{
		errId = resCreAls;
	}

	/**
	 * Set the error levels
	 */
	public void setErrLev(final List<Integer> resCreAls)
	{
		errLevel = resCreAls;
	}

	/**
	 * Set the error messages
	 */
	public void setErrMes(final List<String> resCreAls)
	{
		errMes = resCreAls;
	}

	/**
	 * Set the ERP keys
	 */
	public void setKeyErp(final List<String> aErpKey)
	{
		// The list is stored as given. If it is not a notifying list, later adds no longer update
		// sync states, while existing sync-state entries stay as they are.
		keyErp = aErpKey;
	}

	public void setKeyFlag(final List<String> keyFlag)
	{
		this.keyFlag = keyFlag;
	}

	/**
	 * Set the CreaAls for a resource
	 */
	public void setResCreAls(final List<String> resCreAls)
	{
		this.resCreAls = resCreAls;
	}

	/**
	 * Set the creation ticks for a resource
	 */
	public void setResCreTck(final List<Long> resCreAls)
	{
		rescreTick = resCreAls;
	}

	/**
	 * Set the resource name for result
	 */
	public void setResourceName(final List<String> value)
	{
		resourceName = value;
	}

	/**
	 * Set the resource uuids.
	 *
	 * @param value The resource uuids
	 */
	public void setResourceUuid(final List<String> value)
	{
		resourceUuid = value;
	}

	public void setTick(final List<Long> tick)
	{
		this.tick = tick;
	}

	/**
	 * @param updateFlag The updateFlag to set.
	 */
	@X3Param (id = "UPDFLAG", type = "SHORT", size = 10, paramNum = 20)
	public void setUpdateFlag(short updateFlag)
	{
		this.updateFlag = updateFlag;
	}


}
