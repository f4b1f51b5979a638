package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import ro.evvono.dvt.logging.UnloggableException;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Provides a simple API for submitting asynchronous work to a shared cached thread pool,
 * exposed through {@link #getExecutorService()}.
 * <br>
 * Exceptions thrown by a task are logged, unless they are {@link UnloggableException}, 
 * and are propagated through the returned {@link CompletableFuture}. 
 * It is expected that any Exception will be handled accordingly from the place where the 
 * asynchronous call was made.
 * <br><br>
 * If any task must be scheduled, then make sure to pass it 
 * to one of the run methods, thus avoiding to instantiate an {@link AIHostTask} manually.
 */
public enum AIHostExecutor {
	INSTANCE;
	
	private final ExecutorService executor;
	
	private AIHostExecutor() {
		// A cached pool grows without bound and reuses idle threads, so long-running tasks do not
		// block others.
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * Implementing AsynchronousCompletionTask marks this as a task that completes a future, for
	 * monitoring tools.
	 */
	public static class AIHostTask<P, R> implements Runnable, CompletableFuture.AsynchronousCompletionTask{
		
		private final P params;
		private final CompletableFuture<R> completableFuture;
		private final BiFunction<BooleanSupplier,P,R> function;
		
		public AIHostTask(P param, BiFunction<BooleanSupplier,P,R> func) {
			params = param;
			function = func;
			completableFuture = new CompletableFuture<>();
		}
		
		@Override
		public void run() {
			try {
				// A future cancelled before the task starts is never completed here and the
				// function is not called.
				if(!completableFuture.isCancelled()) {
					// the function can poll the supplier to find out whether the future was cancelled
					completableFuture.complete(function.apply(() -> completableFuture.isCancelled(), params));
				}
			} catch (Throwable fail) {
				// Every failure, including Errors, is passed to the future, so callers always see
				// the outcome.
				if(!(fail instanceof UnloggableException)) {
					DVTLogger.INSTANCE.logError(fail);
				}
				completableFuture.completeExceptionally(fail);
			}
		}
		
		/**
		 * The future exists as soon as the task is built, so callers can hold it before the task
		 * runs.
		 */
		public CompletableFuture<R> getCompletableFeature() {
			return completableFuture;
		}
		
		public P getParams() {
			return params;
		}
	};
	
	public ExecutorService getExecutorService() {
		return executor;
	}
	
	/**
	 * Runs an asynchronous job in the current host.
	 * 
	 * @param function receives a {@link BooleanSupplier} that reports whether 
	 * the task was cancelled, and the params. 
	 * @param params is the container that will be given to the callback.
	 * @return the {@link CompletableFuture} that reflects the current state of the dispatched work. 
	 */
	public <P,R> CompletableFuture<R> run(BiFunction<BooleanSupplier,P,R> function, P params) {
		final AIHostTask<P, R> wrapper = new AIHostTask<>(params, function);
		// The future from runAsync is ignored: the wrapper catches all failures, and results go
		// through its own future.
		CompletableFuture.runAsync(wrapper, executor);

		return wrapper.getCompletableFeature();
	}

	public <R> CompletableFuture<R> run(Function<BooleanSupplier, R> function){
		return run((c,p) -> {return function.apply(c);}, null);
	}

	/**
	 * The void variants drop the future, so failures in them are only logged, never seen by the
	 * caller.
	 */
	public <P> void run(BiConsumer<BooleanSupplier,P> consumer, P params) {
		run((c,p) -> {consumer.accept(c, p); return null;}, params);
	}

	public <P> void run(Consumer<P> consumer, P params) {
		run((c, p)-> {consumer.accept(p); return null;}, params);
	}

	public void run(Runnable runnable) {
		run((c, p) -> {runnable.run(); return null;}, null);
	}
}
