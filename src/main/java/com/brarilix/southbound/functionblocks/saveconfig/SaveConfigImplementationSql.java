/*
 * Reads and triggers the saving of a device's configuration over a cached connection. getData
 * works only for HTTP MOPS agents: it reads the non-volatile memory state and retries while the
 * device reports busy. For MOPS, setData reads an activate key while the file-management action is
 * idle, writes that key into the matching action entry, then polls the action status once per
 * second until it leaves the running state. For JSON-RPC agents setData issues one update and
 * checks only its row count. Other agent types get NOT_SUPPORTED.
 */
package com.brarilix.southbound.functionblocks.saveconfig;

import static com.brarilix.southbound.ErrorKey.BUSY;
import static com.brarilix.southbound.ErrorKey.FAILED;
import static com.brarilix.southbound.ErrorKey.SQL;
import static com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp.Type.MOPS;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.Exceptions;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.util.retry.Retry;

@Component
public class SaveConfigImplementationSql
  implements SaveConfigImplementation, SqlImplementation {

  /**
   * hm2FMActionActivateResult values that make the first poll return FALSE; later polls ignore
   * them.
   */
  private static final int ACTION_ACTIVATE_RESULT_ERROR = 2;
  private static final int ACTION_ACTIVATE_RESULT_BUSY = 3;
  /**
   * Column values identifying the action entry that createUpdateStmtMops activates.
   */
  private static final int ACTION_TYPE = 2;
  private static final int ACTION_ITEM_TYPE = 10;
  private static final int ACTION_SOURCE_TYPE = 10;
  private static final int ACTION_DESTINATION_TYPE = 2;
  /**
   * hm2FMActionStatus values: setData needs IDLE before activating, and polling continues while
   * the status is RUNNING.
   */
  private static final int DEVICE_IDLE = 1;
  private static final int DEVICE_RUNNING = 2;

  // checked every second, i.e. up to 40 seconds in total
  private static final int MAX_CHECK_SAVE_CONFIG_RETRIES = 40;

  /**
   * Reads the non-volatile memory state that retrieveData maps to unsavedChanges.
   */
  private static final String MOPS_QUERY =
    "select hm2FMNvmState from hm2FileMgmtStatusGroup";

  /**
   * Read before activation: the action must be idle, and its current activate key is written back
   * in the update.
   */
  static final String MOPS_QUERY_ACTIVATE_KEY =
    "select hm2FMActionStatus, hm2FMActionActivateKey from hm2FileMgmtActionGroup";
  /**
   * Polled once per second after activation; only the activate result and action status columns
   * are used.
   */
  static final String MOPS_QUERY_UPDATE_RESULT =
    "select hm2FMActionActivateResult, hm2FMActionStatus, hm2FMActionResult, hm2FMActionActivateResultText, hm2FMActionResultText from hm2FileMgmtActionGroup;";
  /**
   * The single JSON-RPC copy update used by setData for JSON_RPC agents; exactly one updated row
   * counts as success.
   */
  private static final String JSON_UPDATE_STATEMENT =
    "update [icfg.control.copy.set] set Copy = true, SourceConfigType = 1, DestinationConfigType = 2";

  /**
   * Message used by every exception that setData raises itself.
   */
  public static final String MSG_UPDATE_UNSUCCESSFUL = "update unsuccessful";

  private final ConnectionCache connectionCache;

  /**
   * Scheduler on which each poll query in checkSaveConfigOperation is subscribed.
   */
  private Scheduler scheduler;

  public SaveConfigImplementationSql(
    @Autowired ConnectionCache connectionCache,
    @Autowired Scheduler scheduler
  ) {
    this.connectionCache = connectionCache;
    this.scheduler = scheduler;
  }

  @Override
  public String[] getProtocols() {
    return new String[] { "httpmops", "httpjson-rpc" };
  }

  @Override
  public Mono<SaveConfigDto> getData(AgentConfiguration agentConfiguration) {
    if (
      agentConfiguration instanceof
        AgentConfigurationHttp agentConfigurationHttp &&
      MOPS.equals(agentConfigurationHttp.getType())
    ) {
      // Only BUSY SouthboundExceptions are retried, at most three more times one second apart;
      // once retries run out, the wrapper is removed so callers receive the last BUSY exception
      // itself.
      return retrieveData(agentConfiguration)
        .retryWhen(
          Retry
            .fixedDelay(3, Duration.ofSeconds(1))
            .filter(this::shouldRetry)
        )
        .onErrorMap(Exceptions::isRetryExhausted, Throwable::getCause);
    } else {
      return Mono.error(new SouthboundException(ErrorKey.NOT_SUPPORTED));
    }
  }

  @Override
  public Mono<Void> setData(
    AgentConfiguration agentConfiguration,
    SaveConfigDto data
  ) {
    if (MOPS.equals(getType(agentConfiguration))) {
      return connectionCache
        .getConnection(agentConfiguration)
        .flatMap(con ->
          executeQuery(
            con,
            getTimeout(agentConfiguration),
            MOPS_QUERY_ACTIVATE_KEY
          )
            .flatMap(resultSet -> {
              try {
                Integer actionStatus = resultSet.getObject(
                  "hm2FMActionStatus",
                  Integer.class
                );
                // A non-idle action status fails at once with BUSY; unlike getData, setData does
                // not retry it.
                if (actionStatus != DEVICE_IDLE) {
                  return Mono.error(
                    new SouthboundException(MSG_UPDATE_UNSUCCESSFUL, BUSY)
                  );
                }
                return Mono.just(
                  resultSet.getObject("hm2FMActionActivateKey", Integer.class)
                );
              } catch (SQLException e) {
                return Mono.error(new SouthboundException(e, SQL));
              }
            })
            .flatMap(activateKey ->
              executeStatement(
                con,
                getTimeout(agentConfiguration),
                createUpdateStmtMops(activateKey)
              )
            )
            .flatMap(updateCount ->
              checkSaveConfigOperationWithRetry(
                con,
                MAX_CHECK_SAVE_CONFIG_RETRIES,
                getTimeout(agentConfiguration)
              )
                .flatMap(updateSuccessful -> {
                  // Success needs both a finished poll (TRUE) and exactly one updated row; a FALSE
                  // poll means an error or busy result on the first check, or no finish within the
                  // retries.
                  if (TRUE.equals(updateSuccessful)) {
                    // check update count (should be 1 row)
                    if (updateCount == 1) {
                      return Mono.empty();
                    } else {
                      return Mono.error(
                        new SouthboundException(
                          MSG_UPDATE_UNSUCCESSFUL,
                          FAILED
                        )
                      );
                    }
                  } else {
                    return Mono.error(
                      new SouthboundException(MSG_UPDATE_UNSUCCESSFUL, FAILED)
                    );
                  }
                })
            )
        );
    } else if (
      AgentConfigurationHttp.Type.JSON_RPC.equals(
        getType(agentConfiguration)
      )
    ) {
      return connectionCache
        .getConnection(agentConfiguration)
        .flatMap(con ->
          executeStatement(
            con,
            getTimeout(agentConfiguration),
            JSON_UPDATE_STATEMENT
          )
        )
        .flatMap(updateCount -> {
          // A JSON-RPC save is judged only by its row count; no completion polling follows.
          if (updateCount == 1) {
            return Mono.empty();
          } else {
            return Mono.error(
              new SouthboundException(MSG_UPDATE_UNSUCCESSFUL, FAILED)
            );
          }
        });
    } else {
      return Mono.error(new SouthboundException(ErrorKey.NOT_SUPPORTED));
    }
  }

  // Check if running save-config is complete
  private Mono<Boolean> checkSaveConfigOperationWithRetry(
    Connection con,
    int totalRetries,
    int timeout
  ) {
    // The whole poll is bounded by the per-query timeout in seconds as well as by the retry count:
    // with a timeout of 10, the Mono fails with a TimeoutException after about 10 seconds, before
    // the 40 one-second polls are used up.
    return checkSaveConfigOperation(con, totalRetries, timeout, false)
      .timeout(Duration.ofSeconds(timeout));
  }

  /**
   * activateResultCheck is false until this save has seen the action running.
   */
  private Mono<Boolean> checkSaveConfigOperation(
    Connection con,
    int remainingRetries,
    int timeout,
    boolean activateResultCheck
  ) {
    // Each round subtracts retryIntervalSeconds from remainingRetries, so 40 allows at most 40
    // queries, one second apart.
    final int retryIntervalSeconds = 1;
    if (remainingRetries <= 0) {
      // operation did not finish within the available retries
      return Mono.just(FALSE);
    }

    // Each poll query is subscribed on the injected scheduler instead of the caller's thread.
    return executeQuery(con, timeout, MOPS_QUERY_UPDATE_RESULT)
      .subscribeOn(scheduler)
      .flatMap(resultSet -> {
        try {
          Integer activateResult = resultSet.getObject(
            "hm2FMActionActivateResult",
            Integer.class
          );
          Integer actionStatus = resultSet.getObject(
            "hm2FMActionStatus",
            Integer.class
          );
          // error or busy result before the action was seen running
          if (
            !activateResultCheck &&
            activateResult != null &&
            (
              ACTION_ACTIVATE_RESULT_ERROR == activateResult ||
              ACTION_ACTIVATE_RESULT_BUSY == activateResult
            )
          ) {
            return Mono.just(FALSE);
          }
          // Any non-null status other than RUNNING counts as finished; a null status is treated
          // like RUNNING and polled again.
          if (actionStatus != null && DEVICE_RUNNING != actionStatus) {
            // Current state is TERMINATED or IDLE
            return Mono.just(TRUE);
          } else {
            // Once the action has been seen running, later error or busy results no longer end the
            // poll early.
            // still running: poll again after the interval
            return Mono
              .delay(Duration.ofSeconds(retryIntervalSeconds))
              .then(
                checkSaveConfigOperation(
                  con,
                  remainingRetries - retryIntervalSeconds,
                  timeout,
                  true
                )
              );
          }
        } catch (SQLException sqlException) {
          return Mono.error(new SouthboundException(sqlException, SQL));
        }
      });
  }

  private Mono<SaveConfigDto> retrieveData(
    AgentConfiguration agentConfiguration
  ) {
    // Gets the agent's connection from connectionCache and reads hm2FMNvmState from the status
    // group.
    return connectionCache
      .getConnection(agentConfiguration)
      .flatMap(con ->
        executeQuery(
          con,
          getTimeout(agentConfiguration),
          MOPS_QUERY
        )
      )
      .flatMap(resultSet -> {
        try {
          Boolean unsavedChanges = null;
          Integer result = resultSet.getObject(
            "hm2FMNvmState",
            Integer.class
          );
          // 1 gives false and 2 gives true. 3 raises BUSY, so getData retries. Null or any other
          // value yields a DTO whose unsavedChanges is null.
          if (result != null) {
            if (result == 1) {
              unsavedChanges = false;
            } else if (result == 2) {
              unsavedChanges = true;
            } else if (result == 3) {
              return Mono.error(new SouthboundException("device is busy", BUSY));
            }
          }
          return Mono.just(new SaveConfigDto(unsavedChanges));
        } catch (SQLException sqlException) {
          return Mono.error(new SouthboundException(sqlException, SQL));
        }
      });
  }

  /**
   * Retry predicate for getData: true only for a SouthboundException keyed BUSY, so SQL and other
   * errors fail at once.
   */
  private boolean shouldRetry(Throwable throwable) {
    return (
      (throwable instanceof SouthboundException se) &&
      (ErrorKey.BUSY.equals(se.getKey()))
    );
  }

  /**
   * For activateKey 5 this gives: update hm2FMActionEntry set hm2FMActionActivate=5 where
   * hm2FMActionType=2 and hm2FMActionItemType=10 and hm2FMActionSourceType=10 and
   * hm2FMActionDestinationType=2.
   */
  private String createUpdateStmtMops(int activateKey) {
    return (
      "update hm2FMActionEntry set hm2FMActionActivate=" +
      activateKey +
      " where hm2FMActionType=" +
      ACTION_TYPE +
      " and hm2FMActionItemType=" +
      ACTION_ITEM_TYPE +
      " and hm2FMActionSourceType=" +
      ACTION_SOURCE_TYPE +
      " and hm2FMActionDestinationType=" +
      ACTION_DESTINATION_TYPE
    );
  }
}
