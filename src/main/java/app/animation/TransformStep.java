/*
 * Holds one recorded transform call: its type code and raw script arguments.
 */
package app.animation;

final class TransformStep{
	int type;
	Object[] arguments = new Object[2];	
	TransformStep(WidgetTransform s,int type,Object[] args){
		this.type = type;
		this.arguments = args;
	}
}
