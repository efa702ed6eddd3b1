package com.ixvodex.util;

/** Classe abstraite de CXSortedListSearch pour des elements identifiables.
 *
 * @param E extends IXIdentifiable
 */
public abstract class CXSortedListSearchId<E extends IXIdentifiable<?>>
extends CXSortedListSearch<E> {

	private static final long serialVersionUID = 1L;

	/** classe implementant un Comparator.
	 *
	 */
	protected class CXIdElemListComparator extends CXAbstractListComparator<E> {
		//tri.
		@SuppressWarnings({ "unchecked"
			, "cast"
		})
		@Override
		protected int compareObjects(Object a, Object b)
		{
			// Elements are ordered by the compareTo of IXIdentifiable.
			IXIdentifiable<?> wDefElem1 = (E) a;
			IXIdentifiable<?> wDefElem2 = (E) b;
			return wDefElem1.compareTo(wDefElem2);
		}
	}

	/** Constructeur de l'objet.
	 */
	public CXSortedListSearchId(){
		// Every instance starts with the identifier comparator.
		setComparator(new CXIdElemListComparator());
	};

	/** Recherche dichotomique de l'id dans la List.
	 * @param aTable tableau contenant tous les elements.
	 * @param begin position du premier element de la list.
	 * @param end position du dernier element de la list.
	 * @param search (Object) L'id de l'elements à rechercher.
	 * @return (E) element si trouvé sinon null.
	 * */
	@Override
	protected E  searchDich (
			Object[] aTable
			, int begin
			, int end
			, Object search )
	{
		// Midpoint of the inclusive range: begin 0 and end 9 give 4.
		int middle = (begin + end) / 2 ;

		// The probe reads the array taken from getTreeSet(), not aTable.
		Object[] aTreeSet =  getTreeSet().toArray();
		@SuppressWarnings("unchecked")
		E wMiddle = (E) aTreeSet[middle];
		//boucle de secu.
		if (aTreeSet.length >= middle && aTreeSet[middle] == null ) {
			return null;
		}
		else if ( compareElem(wMiddle.getDefId(), search) == 0) {
			//l'element est trouvé.
			return wMiddle;
		}
		else {
			//la recherche n'a pas abouti.
			if (begin >= end)
				return null;
			//traitement récursif d'une moitier
			else if ( compareElem(wMiddle.getDefId(), search) > 0 )
			{
				//tester avec middle-1 car precedemment egal.
				return searchDich (aTable, begin, middle-1, search);
			}
			//traitement récursif de l'autre moitier
			else if ( compareElem(wMiddle.getDefId(), search) < 0) {
				//tester avec middle+1 car precedemment egal.
				return searchDich (aTable, middle+1, end, search);
			}
			return null;//jamais atteint!!!
		}

	}

	@Override
	protected boolean isFistElem(Object[] aTreeSet, Object aId) {
		// Checks only the first array element; an empty array throws
		// ArrayIndexOutOfBoundsException.
		if ( compareElem((Object) ((IXIdentifiable<?>) aTreeSet[0]).getDefId(), aId) == 0)
			return true;
		return false;
	}

}
