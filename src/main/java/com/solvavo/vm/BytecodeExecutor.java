/*
 * Interprets a compiled function's instruction array for one call frame. executeFrame pushes the
 * frame on the runtime frame stack, wakes threads waiting on the shared lock, then decodes each
 * int word into an opcode and operand fields and dispatches to an op method that reads and writes
 * the frame's registers and pc. The return and tail-call opcodes end the loop with their result,
 * and a tracer is told of entry, exit and errors whenever it is enabled. The static current
 * prototype and line on FunctionProto are updated before every instruction, so other code can see
 * where execution stands.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;

public final class BytecodeExecutor extends ScrollableWidget
  implements Serializable
{
  /**
   * Both constructors only forward their arguments to the superclass.
   */
  public BytecodeExecutor(VmContext context)
  {
    super(context);
  }

  public BytecodeExecutor(VmContext context, Hashtable table)
  {
    super(context, table);
  }

  @Override
  public final Object[] executeFrame(Function function, ExecutionFrame frame, boolean flag)
    throws Exception
  {
    FunctionProto proto = (FunctionProto)function.proto;
    // Debug info is loaded on demand whenever the prototype is not marked as loaded.
    if (!proto.loaded)
    {
      BytecodeLoader.loadDebugInfo(proto);
    }
    int[] code = proto.code;
    // The frame is pushed before tracing starts, so the frame stack already contains it when
    // onEnter runs.
    this.runtimeState.getFrameStack().push(frame);
    // notifyAll may only be called while holding the monitor, hence the synchronized block; it
    // wakes every thread waiting on this.lock after the push.
    synchronized (this.lock)
    {
      this.lock.notifyAll();
    }
    int len = code.length;
    // Line reported to the tracer on error; it stays 0 when the prototype has no line info.
    int lastline = 0;
    AnimatorSetUtil tracer = AnimatorSetUtil.getInstance();
    if (!tracer.isDisabled())
    {
      tracer.onEnter(function, frame);
    }
    while (frame.pc < len)
    {
      try
      {
        int i = code[frame.pc];
        // These statics are shared and overwritten per instruction, so once a nested call returns
        // they point back at this prototype as soon as the next instruction starts.
        FunctionProto.currentProto = proto;
        if ((proto.lineInfo != null) && (proto.lineInfo.length > 0))
        {
          // Without line info, currentLine keeps whatever value was last stored, possibly from
          // another prototype.
          FunctionProto.currentLine = proto.lineInfo[frame.pc];
        }
        // opcode in the low 6 bits; operand A at bits 6-14, C at 14-23, B at 23-32
        int opcode = InstructionBits.extract(i, 0, 6);
        // Opcode 22, dispatched to opJmp, does not update lastline, so an error is reported at the
        // line of the last non-jump instruction.
        if ((proto.lineInfo != null) && (proto.lineInfo.length != 0) && (opcode != 22))
        {
          lastline = proto.lineInfo[frame.pc];
        }
        switch (opcode)
        {
        case 0:
          opMove(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 1:
          // Bits 14-32 are read here as one 18-bit field spanning the C and B positions, as for
          // global, closure and jump operands below.
          opLoadK(proto, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32), frame);
          break;
        case 2:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opLoadBool(a, InstructionBits.extract(i, 23, 32), frame);
          if (c != 0)
          {
            // A nonzero C skips the following instruction: this increment plus the one at the end
            // of the loop moves pc by 2.
            frame.pc += 1;
          }
          break;
        }
        case 3:
          opLoadNil(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 4:
          opGetUpval(function, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 5:
          opGetGlobal(proto, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32), frame);
          break;
        case 6:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          // Operands are passed in A, B, C order even though C is extracted before B.
          opGetTable(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 7:
          opSetGlobal(proto, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32), frame);
          break;
        case 8:
          opSetUpval(function, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 9:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opSetTable(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 10:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opNewTable(a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 11:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opSelf(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 12:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opAdd(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 13:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opSub(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 14:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opMul(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 15:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opDiv(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 16:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opMod(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 17:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opPow(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 18:
          opUnm(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 19:
          opNot(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 20:
          opLen(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        case 21:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opConcat(a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 22:
          // signed jump offsets are stored with a bias of 131071
          opJmp(InstructionBits.extract(i, 14, 32) - 131071, frame);
          break;
        case 23:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opEq(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 24:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opLt(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 25:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opLe(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 26:
          opTest(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 23), frame);
          break;
        case 27:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opTestSet(a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 28:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          opCall(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          break;
        }
        case 29:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          // A tail call ends this invocation: its result goes straight back to the caller, with
          // onExit reported first.
          Object[] result = opTailCall(proto, a, InstructionBits.extract(i, 23, 32), c, frame);
          if (!tracer.isDisabled())
          {
            tracer.onExit();
          }
          return result;
        }
        case 30:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int b = InstructionBits.extract(i, 23, 32);
          if (!tracer.isDisabled())
          {
            tracer.onExit();
          }
          // onExit is reported before opReturn runs, so an exception thrown inside opReturn
          // reaches onError after exit was already reported.
          return opReturn(proto, a, b, frame);
        }
        case 31:
          // Loop instructions use the same biased 18-bit offset; for example a raw field of 131069
          // yields an offset of -2.
          opForLoop(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32) - 131071, frame);
          break;
        case 32:
          opForPrep(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32) - 131071, frame);
          break;
        case 33:
          opTForLoop(proto, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 23), frame);
          break;
        case 34:
        {
          int a = InstructionBits.extract(i, 6, 14);
          int c = InstructionBits.extract(i, 14, 23);
          int b = InstructionBits.extract(i, 23, 32);
          // Pre-incrementing pc both fetches the extra word and lets the end-of-loop increment
          // step past it, so it is never decoded as an instruction.
          if (c == 0)
          {
            // the count is held in the following instruction word
            c = proto.code[(++frame.pc)];
          }
          opSetList(proto, a, b, c, frame);
          break;
        }
        case 35:
          opClose(proto, InstructionBits.extract(i, 6, 14), frame);
          break;
        case 36:
          opClosure(function, proto, InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 14, 32), frame);
          break;
        case 37:
          opVararg(InstructionBits.extract(i, 6, 14), InstructionBits.extract(i, 23, 32), frame);
          break;
        // Unknown opcodes do nothing and execution simply moves to the next word.
        default:
          break;
        }
        // Runs after every non-returning case, so any pc change made by an op method is followed
        // by this extra step of one.
        frame.pc += 1;
      }
      catch (Exception ex)
      {
        if (!tracer.isDisabled())
        {
          // The error is reported with the source name and the last recorded line, then rethrown
          // unchanged so callers see the original exception.
          tracer.onError(ex, proto.sourceName, lastline);
        }
        throw ex;
      }
    }
    // Reached only when pc runs past the end of the code without a return or tail call; onExit is
    // not reported on this path.
    return null;
  }
}
