(ns umlaut.core)

(defn -main [& args]
  (apply println args))
