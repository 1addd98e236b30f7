package laser.juliette.interpreter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaTransaction;
import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.InterpreterAgendaManager;
import laser.lj.Step;

/**
 * Controls an edge whose step may run several times, between the step's minimum and maximum
 * cardinality. Children are tracked in three sets: all current children, those whose elaboration
 * has reported back, and those selected.
 */
class NonUnitEdgeController extends EdgeController implements Serializable
{
	private int numCancelRequestsOutstanding = 0;
	private boolean childHasOptedOut = false;
	
	//these are for the counters of the number of children that we've elaborated
	protected int numElaborateRequestsOutstanding = 0; 
	protected int numElaborators = 0;
	
	protected int lowerBound = 0;		// Lower and upper cardinality
	protected int upperBound = 0;		// bounds on the step

	
	/**
	 * Every child this edge currently tracks. Opted-out and cancelled children are removed from
	 * it, so its size can fall below numElaborators.
	 */
	protected Collection <InterpreterAgendaItem> mySubstepItems = new HashSet<InterpreterAgendaItem>();
	
	/**
	 * Children whose elaboration has reported back. postElaboratedChildren empties it after
	 * posting them.
	 */
	protected Collection <InterpreterAgendaItem> elaboratedSubstepItems = new HashSet<InterpreterAgendaItem>();
	
	protected Collection <InterpreterAgendaItem> selectedSubstepItems = new HashSet<InterpreterAgendaItem>();
	
	NonUnitEdgeController (ThreadGroup group, Step s, InterpreterAgendaItem parentItem)
	{
		super (group);
		myStep = s;
		myParent = parentItem;
		lowerBound = myStep.getMinimumCardinality();
		upperBound = myStep.getMaximumCardinality();
	}
	
	void childElaborationSucceeded(InterpreterAgendaItem child)
	{
		// Only children still tracked count against the outstanding requests.
		if (mySubstepItems.contains(child)) numElaborateRequestsOutstanding--;
		elaboratedSubstepItems.add(child);
	}
	
	void childElaborationFailed(InterpreterAgendaItem child)
	{
		if (mySubstepItems.contains(child)) numElaborateRequestsOutstanding--;
		elaboratedSubstepItems.add(child);
		setItemDone(child);
	}
	
	void childElaborationCancelled(InterpreterAgendaItem child)
	{
		
		// The count is adjusted before the removal below, since after remove() the contains()
		// check would always fail.
		if (mySubstepItems.contains(child)) numElaborateRequestsOutstanding--;
		mySubstepItems.remove(child);
		elaboratedSubstepItems.add(child);
		// A child cancelled mid-elaboration is treated as elaborated, selected and done.
		selectChild(child);
		setItemDone(child);
	}
	
	void childStarted(InterpreterAgendaItem child)
	{
	}


	/**
	 * we should have no other handlers but the default
	 * exception, which is the regular case and calls
	 * for us to go on with our business.
	 */
	void elaborateTriggeredChild(Serializable e)
	{
		throw new RuntimeException ("unexpected elaborateHandlerChild for non-unit cardinality.");
		}

	/**
	 *  We need to figure out if the next child should be optional - that is, whether
	 * we've already gotten our lower-bound number of substeps.
	 */
	void elaborateNextChild() 
	{
			// numElaborators is raised before elaborateAChild because shouldBeOptional compares it
			// with lowerBound. With lowerBound 2, the third child sees 3 > 2 and is made optional.
			InterpreterAgendaItem child = instantiateChild (myStep());
			numElaborators++;
			mySubstepItems.add(child);
			elaborateAChild(child);
	}
	
	/**
	 * the nonunitEdgeController initiates elaborating the children. 
	 * it doesn't wait for the child to call it, as the unitEdgeController
	 * does.
	 */
	void elaborateChildren() 
	{
		// Always elaborates at least one child, then lowerBound - 1 more. With lowerBound 0 or 1
		// that is exactly one child; with lowerBound 3 it is three, none optional, since
		// numElaborators reaches only 3.
		InterpreterAgendaItem tempItem = null;
		tempItem = instantiateChild(myStep());
		numElaborators++;
		mySubstepItems.add(tempItem);
		elaborateAChild(tempItem);
		for (int i=0; i < lowerBound-1; i++)
		{
			tempItem = instantiateChild(myStep());
			numElaborators++;
			mySubstepItems.add(tempItem);
			elaborateAChild (tempItem);
		}
	}
	
	/**
	 * elaborates a single child, making it optional once the lower bound
	 * is passed; ResourceBoundEdgeController uses it, too.
	 * @param child the child needing elaboration
	 */
	protected synchronized void elaborateAChild (InterpreterAgendaItem child)
	{
		// Counted before the new thread starts, so a reply from that thread finds its request
		// already counted.
		numElaborateRequestsOutstanding++;
		if (shouldBeOptional(child))
		{
		    try
			{
				child.makeOptional();
			}
			catch (IllegalOperation e)
			{
				throw new RuntimeException("Can\'t make child optional: " + e);
			}
			catch (AMSException e)
			{
				throw new RuntimeException("Can\'t make child optional: " + e);
			}
		    }
		elaborateChildInNewThread(child);		
	}
	
	/**
	 * check to see if we've already handled lowerBound children.  if yes
	 * then return true
	 * @return whether we're past the lowerBound with children
	 */
	protected boolean shouldBeOptional(InterpreterAgendaItem child)
	{
		// Strict comparison: the lowerBound-th child is still mandatory, and only later ones are
		// optional.
		if (numElaborators > lowerBound)
			return true;
		return false;
	}

	boolean elaborateRequestsOutstanding()
	{
		if (numElaborateRequestsOutstanding > 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * this can be called when a child that is optional decides to opt out.  
	 */
	synchronized void childOptedOut (InterpreterAgendaItem child)
	{
		mySubstepItems.remove(child);
		// we know the child has opted out, meaning it will not be
		// posted later, so it will not return from fill()
		// so we need to indicate we don't need to keep track
		// of it.
		childHasOptedOut = true;
	}
	


	/**
	 * check to see if our children's count is less than the upper bound;
	 * if true, then if we should keep elaborating children.
	 * @param value the count of the children, either by elaborations, retractions, etc.
	 * @return whether we should keep elaborating
	 */
	protected boolean isLessThanUpperBound(int value) 
	{
		// An unbounded step ignores upperBound entirely.
		if (myStep.isUnbounded())
			return true;
		if (value < upperBound)
			return true;
		return false;
	}
	
	/**
	 * Done at the upper bound of finished children. After an opt-out, one child short also counts:
	 * 3 elaborated, 1 opted out and 2 finished is done.
	 */
	boolean isDone() 
	{		
		//if we've reached our upper bound, then we're done.
		if (!isLessThanUpperBound(numFinishedItems()))
			return true;
		// there was a child that is optional and wants to opt out
		// and the number of finished items is one less than the number
		// got elaborated.
		if ((childHasOptedOut) && 
				(numFinishedItems() >= (numElaborators-1 )))
			return true;
		return false;
		
	}

	boolean canElaborateMoreChildren()
	{
		return isLessThanUpperBound(numElaborators);
	}
	
	boolean shouldContinue() 
	{
		// Counts tracked children, so opted-out or cancelled children reopen room below the lower
		// bound.
		if (mySubstepItems.size() < lowerBound)
			return true;
		else 
			return false;
	}
	
	synchronized void reelaborateUnselectedSubsteps()
	{
		try
		{
			Collection<InterpreterAgendaItem> newItems = new HashSet<InterpreterAgendaItem>();
			// Reset because each elaborateAChild call below counts its copy again.
			numElaborateRequestsOutstanding = 0;	
			for (InterpreterAgendaItem theItem : mySubstepItems)
				if (!isSelected(theItem))
				{
					// The unselected original stays in mySubstepItems next to its copy.
					InterpreterAgendaItem newItem = InterpreterAgendaManager.getAgendaItemFactory().copy(theItem);
					newItems.add (newItem);
					elaborateAChild(newItem);
				}
			// Copies are added only after the loop; adding them inside the for-each would throw
			// ConcurrentModificationException.
			mySubstepItems.addAll(newItems);
		}
		catch (AMSException e)
		{
			throw new RuntimeException ("can't reelaborate children: " + e);
		}
	}
	
	void retractElaboratedChildren()
	{
		for (Iterator items = elaboratedSubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem anItem = (InterpreterAgendaItem) items.next();
			if (!itemIsTerminated(anItem))
				if (!itemIsRetracted(anItem))
				retractChild(anItem);
		}
	}

	void postElaboratedChildren(AgendaTransaction a)
	{
		for (Iterator items = elaboratedSubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem anItem = (InterpreterAgendaItem) items.next();
			if (!itemIsTerminated(anItem))
			{
				postChild (a, anItem);
			}
		}
		// A fresh set, so the next call posts only children elaborated after this one.
		elaboratedSubstepItems = new HashSet<InterpreterAgendaItem>();
	}
	
	void retractUnselectedChildren()
	{
		Reporter.report ("child", Reporter.PROGRESS, "retractUnselectedChildren()");
		// Retract all unselected optional children
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (!selectedSubstepItems.contains(theItem)) {
				// then its not selected.. retract it
				Reporter.report ("child", Reporter.PROGRESS, "retracting child " + theItem);
				retractChild (theItem);
			}
		}
	}
	synchronized void reelaborateRetractedSubsteps()
	{
		Collection <InterpreterAgendaItem> newItems = new HashSet<InterpreterAgendaItem>();
		// Reset for the same reason as in reelaborateUnselectedSubsteps; copies are likewise added
		// after the loop.
		numElaborateRequestsOutstanding = 0;
		try
		{
			for (InterpreterAgendaItem theItem : mySubstepItems)
			{
				if (itemIsRetracted(theItem))
				{
					
					InterpreterAgendaItem newItem = InterpreterAgendaManager.getAgendaItemFactory().copy(theItem);
					newItems.add(newItem);
					elaborateAChild (newItem);
				}
			}
		}
		catch (AMSException e)
		{
			throw new RuntimeException("Trouble getting retracted substeps: " + e);
		}
		mySubstepItems.addAll(newItems);
	}
	
	void retractPostedChildren()
	{
		// Retract all of our posted children
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (itemIsPosted(theItem))
			{
				retractChild (theItem);
			}
		}
	}
	
	void cancelRetractedChildren()
	{
		// One request is counted per cancelled child. childCancelled decrements the count and
		// drops the child from mySubstepItems.
		numCancelRequestsOutstanding = 0;
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (itemIsRetracted(theItem))
			{
				numCancelRequestsOutstanding++;
				cancelChild (theItem);
			}
		}
	}
	
	void postUnfinishedChildren(AgendaTransaction a)
	{
		Reporter.report ("child", Reporter.PROGRESS, 
				"postUnfinishedChildren(): " + mySubstepItems);
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			Reporter.report ("child", Reporter.PROGRESS, 
					"item " + theItem + " is finished?");
			if (!itemIsFinished(theItem)) 
			{
				Reporter.report ("child", Reporter.PROGRESS, "item " + theItem + " NOT finished, post");

				postChild (a, theItem);
			}
			else
			{
				Reporter.report ("child", Reporter.PROGRESS, 
						"item " + theItem + " already finished");
			}
		}
	}
	
	void postUnselectedChildren(AgendaTransaction a)
	{
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (!isSelected(theItem)) 
			{
				postChild (a, theItem);				
			}
		}
	}
	
	boolean retractedChildrenExist()
	{
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (itemIsRetracted(theItem))
				return true;
		}
		return false;
	}
	
	/**
	 * this check should return true, so that we can repost the
	 * same items that we expected to be posted before
	 * @return whether every unfinished child is posted
	 */
	boolean unfinishedChildrenAllPosted()
	{
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (!itemIsFinished(theItem))
				if (!itemIsPosted(theItem))
					return false;
		}
		return true;
	}
	
	boolean unfinishedChildrenExist()
	{
		for (Iterator items = mySubstepItems.iterator(); items.hasNext();)
		{
			InterpreterAgendaItem theItem = (InterpreterAgendaItem) items.next();
			if (!itemIsFinished(theItem))
				return true;
		}
		return false;
	}

	void selectChild(InterpreterAgendaItem child)
	{
		Reporter.report ("child", Reporter.PROGRESS, "selectChild(" + child + ")");
		selectedSubstepItems.add(child);
	}
	
	boolean isSelected(InterpreterAgendaItem child)
	{
		return selectedSubstepItems.contains(child);
	}

	boolean unselectedChildrenExist()
	{
		// By membership: cancelled children stay selected after they leave mySubstepItems.
		for (InterpreterAgendaItem theItem : mySubstepItems)
			if (!isSelected(theItem))
				return true;
		return false;
	}
	
	boolean cancelRequestsOutstanding()
	{
		if (numCancelRequestsOutstanding > 0)
			return true;
		else 
			return false;
	}
	
	synchronized void childCancelled (InterpreterAgendaItem child)
	{
		numCancelRequestsOutstanding--;
		mySubstepItems.remove(child);
	}
	
	boolean itemsExist()
	{
		if (mySubstepItems.size() > 0 )
			return true;
		else
			return false;
	}

}
