/*
 * Elaborates one child per resource binding. The constructor builds a resource iterator from the
 * step's interface declaration for the named resource, restricted by the parent's parameters, and
 * each new child takes the iterator's next constraint as a local restriction. Elaboration stops at
 * the upper bound or when the iterator runs out, so resources, not the lower bound, set the child
 * count. Children are never made optional, and opting out throws. The step is done at the upper
 * bound, or once resources are exhausted and no child is unfinished.
 */
package laser.juliette.interpreter;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.runtime.ResourceConstraint;
import laser.juliette.runtime.ResourceIterator;
import laser.lj.InterfaceDeclaration;
import laser.lj.Step;

class ResourceBoundEdgeController extends NonUnitEdgeController
{
	private String myResourceName;
	private ResourceIterator resourceIterator;	
    
	ResourceBoundEdgeController (ThreadGroup group, Step s, InterpreterAgendaItem parentItem, String myResourceName)
	{
		super (group, s, parentItem);
		this.myResourceName = myResourceName;
		initializeResourceIterator();
	}
	
	private void initializeResourceIterator()
	{
			try
			{
				InterfaceDeclaration decl = myStep().getInterfaceDeclaration(myResourceName);
				resourceIterator = myParent.getRuntimeFactory().getResourceManager().getIterator(decl.getTemplate(),
					Interpreter.getRestriction(myStep(), myParent.getParameters(), decl));
			}
			catch (AMSException e)
			{
				throw new RuntimeException("Trouble initializing iterator: " + e);
			}
	}
	
	private InterpreterAgendaItem instantiateAndBindChild()
	{
		//make a new child
		InterpreterAgendaItem child = instantiateChild (myStep());
		// get the next binding
		ResourceConstraint spec = resourceIterator.next();

		//bind the resource for the child

		Interpreter.setLocalRestriction (child, myResourceName, spec);
		return child;
	}
	
	void elaborateNextChild() 
	{
		InterpreterAgendaItem child = instantiateAndBindChild();
		numElaborators++;
		mySubstepItems.add(child);
		elaborateAChild(child);
	}

	void elaborateChildren() 
	{
		InterpreterAgendaItem tempItem = null;
		// Starts as many children as the bounds and resources allow: with an upper bound of 3 and
		// two available resources, two children are elaborated, and lowerBound is not consulted
		// here.
		for (int i=0; (isLessThanUpperBound(i) && resourceIterator.hasNext()); i++)
		{
			tempItem = instantiateAndBindChild(); 
			numElaborators++;
			mySubstepItems.add(tempItem);
			elaborateAChild(tempItem);
		}
	}
	
	/**
	 * Every bound child is required, so elaborateAChild never calls makeOptional.
	 */
	@Override
	protected boolean shouldBeOptional(InterpreterAgendaItem child)
	{
		return false;
	}
	
	@Override
	void childOptedOut (InterpreterAgendaItem child)
	{
		throw new RuntimeException ("illegal opting out");
	}
	
	/**
	 * we are done once the upper bound is reached, or if there are
	 * no more resources to get children with and no unfinished children.
	 */
	boolean isDone() 
	{
		if (!isLessThanUpperBound(numFinishedItems()))
			return true;
		else if (!resourceIterator.hasNext() && !unfinishedChildrenExist())
			return true;
		else
			return false;
	}	
	
	boolean canElaborateMoreChildren()
	{
		Reporter.report ("child", Reporter.ENTRY, "iterator has next: " +
				resourceIterator.hasNext());
		if (resourceIterator.hasNext() 
				&& isLessThanUpperBound(numElaborators)) 
			return true;
		else
			return false;
	}
    

}
