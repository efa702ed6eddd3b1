package com.zenvonor.x3.shared.sdata.interfaces.spgm;

import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * Ajarva  we separate in th schema and in mem  collection to avoid useless copies. 
 *
 */
public interface IX3SyncState {
	
	/**@return the alias*/
	public List<String>	getAlias( );
	
	
	/**@return the resTimstp*/
	public List<String> getResTimstp( ); 
	
	/**@return the timstp*/
	public  List<Calendar> getTimstp( ) ;
	
	
	/**
	 * @param pNum linno (1 based)
	 * @return true is !=null
	 */
	public boolean isExists(  int pNum);

	/**@return the keyErp*/
	public  List<String> getKeyErp( );
	
	/**@return the list of actions*/
	public  List<String> getAction( );
	
	/**@return the list of ajLAstk.ajAstk_TIC*/
	public  List<Long> getTick( );
	
	/**@return the list of ajlstk_RESFLAGDEL */
	public  List<Short> getResflagDel( );
	
	/**@return the list of ajlstk_RESSOURCEUUID  */
	public  List<String> getResourceUuid( );
	
	/**@return the list of ajlstk_SYNCSTATE */
	public  List<CSyncState> getSyncState( );
	
	/**@return the list of ajlstk_ERRID*/
	public  List<String> getErrId( );
	
	/**@return the list of ajlstk_RESSOURCE
	 */
	public  List<String> getResourceName( );
	
	/**
	 * 
	 * @param pAction the action , can be : add , upd,  del 
	 */
	public void		addAction(String pAction  ) ;
	
	/**
	 * 
	 * @param pUuid the resource uuid
	 */
	public void		addResourceUuid( String pUuid ) ;
	
	/**
	 * 
	 * @param pKeyErp the key erp
	 */
	public void		addKeyErp(String pKeyErp ) ; 
	
	/**
	 * 
	 * @param pResourceName the resourcename 
	 */
	public void		addResourceName(String pResourceName ) ; 
	
	/**
	 * add an alias 
	 * @param pAlias  the alias
	 */
	public void		addAlias(String pAlias ) ; 
	
	/**
	 * add a timestamp
	 * @param pTimstp timestamp
	 */
	public void		addTimstp(Calendar pTimstp ) ; 
	
	/**
	 * add a key flag
	 * @param pKeyFlag the key flag
	 */
	public void		addKeyFlag( String pKeyFlag ); 
	
	/**
	 * add a tick
	 * @param pTick the tick
	 */
	public void		addTick( long pTick ) ; 
	
	/**
	 * add a errid in the list push -1 in case of an error 
	 * @param pErrId : error
	 */
	public void		addErrId( String pErrId ) ; 
	
	/**
	 * add a errlevel ; push -1 in case of an error
	 * @param pLevelErr the error level
	 */
	public void		addErrLevel( Integer pLevelErr ) ; 
	
	/**
	 * add an error message
	 * @param pMesErr error  
	 */
	public void		addErrMes( String pMesErr ) ; 
	
	/** return the list of errLevel*/
	public List<Integer> getErrLevel();
	
	/** return the list of errMes*/
	public List<String> getErrMes() ;
	
	/** return true if any error*/
	public boolean hasErrors();


}
