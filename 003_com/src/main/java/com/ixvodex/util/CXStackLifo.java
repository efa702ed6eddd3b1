package com.ixvodex.util;

import java.util.LinkedList;
import java.util.List;

/** class permettant l'implementation d'une liste LIFO.
 * 
 * @param <ClassObject> Class des objets utilises dans dans la liste LIFO.
 */
public class CXStackLifo<ClassObject> implements Cloneable {
	
	/** liste des objects LIFO.
	 */
	private LinkedList<ClassObject> pStack;
	
	/** taille max de la liste, si 0 aucune limite de taille, si > 0 taille maximum de la liste.
	 */
	private int pMaxSize;
	
	/** Constructeur de CXStackLifo.
	 * créer la Stack ( liste ).
	 */
	public CXStackLifo() {
		this(0);
	}
	
	/** créer la Stack, avec un taille maximale fixe.
	 * @param aMaxSize taille maximaum de la Stack, si 0 sans limite, >0 = les plus anciens sont éjectés au dela de la taille maximaum.
	 */
	public CXStackLifo(int aMaxSize) {
		pStack = new LinkedList<ClassObject>();
		pMaxSize = aMaxSize;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public CXStackLifo<ClassObject> clone() throws CloneNotSupportedException {
		CXStackLifo<ClassObject> wClone = (CXStackLifo<ClassObject>) super.clone();
		// The list is copied, so pushes and pops on the clone do not touch this stack; the
		// elements themselves are shared.
		wClone.pStack = new LinkedList<ClassObject>(pStack);
		wClone.pMaxSize = pMaxSize;
		return wClone;
	}
	
	/** ajoute les Objets à la fin de la liste si besoin les Objets plus anciens sont éjectés si la taille de Stack fixe à été spécifiée.
	 * @param aArray tableau d'Objets à ajouter.
	 */
	public void push(ClassObject [] aArray) {
		if (aArray != null)
			for(ClassObject xObj : aArray)
				push(xObj);
	}
	
	
	/** ajoute l'Objet à la fin de la liste si besoin les Objets plus anciens sont éjectés si la taille de Stack fixe à été spécifiée.
	 * @param aObj Objet à ajouter.
	 */
	public void push(ClassObject aObj) {
		// When the stack is full the oldest element is dropped: with max 5 and A..E inside,
		// push(F) removes A.
		if (pMaxSize > 0 && pStack.size() == pMaxSize)
			pStack.removeFirst();
		pStack.addLast(aObj);
	}

	/** dépile le dernier Objet ajouté, le plus récent.
	 * @return (ClassObject)Objet éjecté.
	 */
	public ClassObject pop() {
		// Returns null on an empty stack, so a null that was pushed looks the same as emptiness.
		if ( pStack.size() == 0) return null;
		return pStack.removeLast();
	}

	/** dépile tous les Objet ajoutés.
	 * 
	 * @param aArray tableau du type des Objets (new String[0] pour des String), rempli s'il est assez grand, comme List.toArray.
	 * @return ClassObject[] contenant tous les elements de la liste, l'element le plus vieux en premier, le plus récent en dernier.
	 */
	public ClassObject[] popAll(ClassObject[] aArray) {
		// Elements come out oldest first, and the stack is empty afterwards.
		ClassObject[] res = pStack.toArray(aArray);
		pStack.clear();
		return res;
	}
	
	/** visualise le dernier Objet ajouté, mais sans le \"dépiler\".
	 * @return (ClassObject)Objet positionné au sommet.
	 */
	public ClassObject peek() {
		if ( pStack.size() == 0) return null;
		return pStack.getLast();
	}

	/** recupere un ClassObject dans la liste à la position spécifié.
	 * @param aIdx (int) position de l'objet depuis le sommet, element le plus récent en 0, le plus ancien en 'size-1'.
	 * @return (ClassObject) Object recherché, null si la position est hors limites.
	 */
	public ClassObject getIdx(int aIdx) {
		if (aIdx < 0 || aIdx >= size())
			return null;
		// Index 0 is the top: with 3 elements, aIdx 0 reads list position 2 and aIdx 2 reads
		// position 0.
		return pStack.get((size() - 1) - aIdx);
	}
	
	/** returne la taille de la liste.
	 * @return (int)nombre d'elements.
	 */
	public int size() {
		return pStack.size();
	}

	/** efface tous les ClassObject de la liste.
	 * 
	 */
	public void clear() {
		pStack.clear();
	}

	/** returne true si aucun ClassObject dans la liste.
	 * @return (boolean)true si aucun Objet.
	 */
	public boolean isEmpty() {
		return pStack.isEmpty();
	}

	/** retourn la liste avec tous les Objet ajoutés à l'aide de push().
	 * @return (List) liste de ClassObject.
	 */
	public List<ClassObject> getListObjects() {
		// Returns the stack's own list, so changes to it change the stack.
		return pStack;
	}
	
	/** recupere la description complete ou partiel de la liste des Objet contenu dans la Stack.
	 * @param aTitle true si on veut le titre avec la class et la capacité de la liste.
	 * @param aObjects true si chaque Objet dans son intégralité.
	 * @return String contenant la description de tous les Objets.
	 */
	public String descrToString(boolean aTitle, boolean aObjects) {
		StringBuilder wTmp = new StringBuilder();
		if(aTitle) {
			wTmp.append("Stack - Class[").append(this.getClass().getSimpleName())
			.append(" - Size[").append(size()).append("]");
			if (pMaxSize > 0)
				wTmp.append(" - MaxSize[").append(pMaxSize).append("]");
			wTmp.append("\n");
		}
		if (aObjects) {
			int wCpt = 0;
			for (ClassObject xObj: pStack) {
				// Puts a newline between objects, none after the last.
				if (wCpt++ > 0)
					wTmp.append("\n");
				wTmp.append("  ").append( xObj == null ? "null" : xObj.toString() );
			}
		}
		return wTmp.toString();
	}

	/** test les fonctions de la classe.
	 */
	public static void testStackLifo() throws Exception {
		CXStackLifo<String> wStack;
		wStack = new CXStackLifo<String>(5);
		// Fills the stack to its maximum of 5 so that the next push shows eviction.
		wStack.push(new String[] {"A", "B", "C", "D", "E"});
		System.out.println(wStack.descrToString(false, true));
		wStack.push("F");
		System.out.println("Push(F)\n" + wStack.descrToString(false, true));
		wStack.push("G");
		System.out.println("Push(G)\n" + wStack.descrToString(false, true));
		System.out.println("Peek=" + wStack.peek());
		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));
		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));
		wStack.clear();
		System.out.println("Clear\n" + wStack.descrToString(false, true));
		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));
		System.out.println("Peek=" + wStack.peek());
		wStack.push("X");
		System.out.println("Push(X)\n" + wStack.descrToString(false, true));
		wStack = wStack.clone();
		System.out.println("clone\n" + wStack.descrToString(false, true));
	}
}
